/*
 * Holds only a nullable numeric code and a message text.
 */
package com.pelvemex.mba.tsoperator.pojo.packageBooking

class BuscartourpackagesModel {
    var code: Int? = null
    var message: String? = null
}
