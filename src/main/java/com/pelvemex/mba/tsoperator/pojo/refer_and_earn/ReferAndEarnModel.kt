package com.pelvemex.mba.tsoperator.pojo.refer_and_earn

/** The server's keys in data are snake_case, so are the property names. */
class ReferAndEarnModel {
    var status: Boolean = false
    var data: Data? = null

    class Data {
        var referral_amount: String? = null
        var referral_code: String? = null
        var terms_and_conditions: String? = null
        var social_networking_sites: String? = null
        var how_it_works: String? = null
        var message: String = ""
    }
}
