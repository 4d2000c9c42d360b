/*
 * Holds only a nullable numeric code and a message for a package booking.
 */
package com.pelvemex.mba.tsoperator.pojo.packageBooking

class PackageBookingSuccess {
    var code: Int? = null
    var message: String? = null
}
