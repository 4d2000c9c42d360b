/*
 * Carries a phone-number confirmation: the key from UpdatePhoneNoResponse, the OTP the user typed,
 * the auth token and the phone number. It has no getters.
 */
package com.pelvemex.mba.tsoperator.pojo.verify_otp.Request

/** Filled through its setters; Gson sends the private fields. */
class VerifyOTPRequest {
    private var authToken: String? = null
    private var phoneNo: String? = null
    private var otp: String? = null
    private var key: String? = null

    fun setAuthToken(authToken: String?) {
        this.authToken = authToken
    }
    fun setPhoneNo(phoneNo: String?) {
        this.phoneNo = phoneNo
    }
    fun setOtp(otp: String?) {
        this.otp = otp
    }
    fun setKey(key: String?) {
        this.key = key
    }
}
