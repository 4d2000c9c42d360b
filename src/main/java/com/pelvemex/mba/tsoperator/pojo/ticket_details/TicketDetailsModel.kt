package com.pelvemex.mba.tsoperator.pojo.ticket_details

/** A non-null pnrNumber means the ticket type was changed. */
class TicketDetailsModel {
    var code: Int? = null
    var message: String? = null
    var pnrNumber: String? = null
    var seatNumber: String? = null
    var netAmount: String? = null
    var refundAmount: String? = null
    var cancelledFare: String? = null
}
