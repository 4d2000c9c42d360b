/*
 * Nests the customer under body, so reaching authenticationToken takes a null-safe step at body,
 * at customer and at the token itself.
 */
package com.pelvemex.mba.tsoperator.pojo.login

/** The stored sign-in reply. */
class LoginModel {
    var body: Body? = null

    class Body {
        var customer: Customer? = null
    }

    class Customer {
        var id: Int? = null
        var authenticationToken: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        var mobileNumber: String? = null
    }
}
