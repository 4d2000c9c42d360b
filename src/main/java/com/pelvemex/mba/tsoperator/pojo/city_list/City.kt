package com.pelvemex.mba.tsoperator.pojo.city_list

/** A spinner entry: the adapter shows toString(), the city name. */
class City {
    var id: String = ""
    var name: String = ""

    override fun toString() = name
}
