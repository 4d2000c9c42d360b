package com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request

/** Only the identifier that is set is sent (Gson leaves out nulls). */
class User {
    var mobileNumber: String? = null
    var email: String? = null
}
