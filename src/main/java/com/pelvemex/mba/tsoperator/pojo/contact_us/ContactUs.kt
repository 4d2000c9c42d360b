package com.pelvemex.mba.tsoperator.pojo.contact_us

/** contactDetails holds the phone numbers, comma separated. */
class ContactUs {
    var name: String = ""
    var address: String = ""
    var contactDetails: String = ""
    var email: String? = null
}
