package com.pelvemex.mba.tsoperator.pojo.update_phone_no.Request

/** Filled through its setters; Gson sends the private fields. */
class UpdatePhoneNoRequest {
    private var authToken: String? = null
    private var phoneNo: String? = null

    fun setAuthToken(authToken: String?) {
        this.authToken = authToken
    }
    fun setPhoneNo(phoneNo: String?) {
        this.phoneNo = phoneNo
    }
}
