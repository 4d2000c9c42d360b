/*
 * Data class carrying the id, the typed OTP, the secretKey from the send-OTP reply, and the mobile
 * number.
 */
package com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.request

data class VerifyOtpAndTransferPointsRequest(
    var id: Int = 0,
    var otp: String = "",
    var secretKey: String = "",
    var mobileNumber: String = ""
)
