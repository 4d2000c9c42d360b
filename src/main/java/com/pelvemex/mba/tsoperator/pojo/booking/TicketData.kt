package com.pelvemex.mba.tsoperator.pojo.booking

/** One name/value row of the ticket details list. */
class TicketData {
    var name: String = ""
    var value: String? = null
}
