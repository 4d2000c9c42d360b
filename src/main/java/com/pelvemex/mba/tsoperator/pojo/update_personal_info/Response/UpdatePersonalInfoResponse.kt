/*
 * Holds the profile update's reply code and message, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.update_personal_info.Response

class UpdatePersonalInfoResponse {
    var code: Int? = null
    var message: String? = null
}
