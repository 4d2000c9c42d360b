package com.pelvemex.mba.tsoperator.pojo.forgot_password

/** code is "200" on success; body.key goes back with the reset request. */
class ForgotPasswordModel {
    var code: String? = null
    var message: String? = null
    var body: Body? = null

    class Body {
        var key: String? = null
        var message: String? = null
    }
}
