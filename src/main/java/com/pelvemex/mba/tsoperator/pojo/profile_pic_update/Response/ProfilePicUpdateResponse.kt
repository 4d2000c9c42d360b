/*
 * Holds the picture upload's reply code and message, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Response

class ProfilePicUpdateResponse {
    var code: Int? = null
    var message: String? = null
}
