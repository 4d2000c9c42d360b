/*
 * Holds the transfer's reply code and message, both nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.response

class VerifyOTPAndTransferPointsResponse {
    var code: Int? = null
    var message: String? = null
}
