/*
 * Holds a reply's code, its message and a nullable list of cities.
 */
package com.pelvemex.mba.tsoperator.pojo.city_list

class CityListResponse {
    var code: Int? = null
    var message: String? = null
    var city: List<City>? = null
}
