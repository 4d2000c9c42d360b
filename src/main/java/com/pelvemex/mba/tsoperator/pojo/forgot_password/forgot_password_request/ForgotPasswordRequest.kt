/*
 * Wraps the User whose mobile number or email identifies the reset.
 */
package com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request

class ForgotPasswordRequest {
    var user: User? = null
}
