/*
 * Holds a reply's code, its message and a nullable list of states.
 */
package com.pelvemex.mba.tsoperator.pojo.state_list

class StateListResponse {
    var code: Int? = null
    var message: String? = null
    var states: List<State>? = null
}
