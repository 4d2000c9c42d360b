/*
 * Holds the OTP check's reply code and message, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.verify_otp.Response

class VerifyOTPResponse {
    var code: Int? = null
    var message: String? = null
}
