package com.pelvemex.mba.tsoperator.pojo.update_phone_no.Response

/** key must go back, with the OTP the user types, in the verify request. */
class UpdatePhoneNoResponse {
    var code: Int? = null
    var message: String? = null
    var otp: String? = null
    var key: String? = null
}
