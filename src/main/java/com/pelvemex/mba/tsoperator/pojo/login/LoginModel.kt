package com.pelvemex.mba.tsoperator.pojo.login

/**
 * The stored sign-in reply. body, customer and authenticationToken are read both as properties
 * and through getX(), so their property getters carry other JVM names.
 */
class LoginModel {
    @get:JvmName("bodyValue")
    var body: Body? = null

    fun getBody(): Body? = body

    class Body {
        @get:JvmName("customerValue")
        var customer: Customer? = null

        fun getCustomer(): Customer? = customer
    }

    class Customer {
        var id: Int? = null
        @get:JvmName("authenticationTokenValue")
        var authenticationToken: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        var mobileNumber: String? = null

        fun getAuthenticationToken(): String? = authenticationToken
    }
}
