package com.pelvemex.mba.tsoperator.pojo.angular_meta

/** A spinner entry: the adapter shows toString(), the country name. */
class Nationality {
    var code: String = ""
    var country: String = ""

    override fun toString() = country
}
