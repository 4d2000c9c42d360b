package com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.response

/** A null code means the OTP was sent; secretKey then goes back with the transfer request. */
class SendOTPToTransferSmartMileResponse {
    var code: Int? = null
    var secretKey: String? = null
    var message: String? = null
}
