/*
 * Groups one city's contacts under its name; the list defaults to empty.
 */
package com.pelvemex.mba.tsoperator.pojo.contact_us

class ContactUsCity {
    var city: String = ""
    var contacts: List<ContactUs> = emptyList()
}
