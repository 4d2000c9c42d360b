package com.pelvemex.mba.tsoperator.pojo.state_list

/** A spinner entry: the adapter shows toString(), the state name. */
class State {
    var code: String = ""
    var name: String = ""

    override fun toString() = name
}
