package com.pelvemex.mba.tsoperator.app_data

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality

/**
 * The operator's settings the screens read. The flows that fill them are not part of this program,
 * so each holds a working default and may be set directly.
 */
object AppData {

    /** How many days ahead a journey may be booked. */
    var advanceBookingDays = 90

    /** One helpline number, or two separated by a comma; empty when there is none. */
    var customerHelplineNumber = ""

    /** Empty when there is none. */
    var operatorEmail = ""

    /** Whether the contacts are listed by city. */
    var sortWithCity = false

    var nationalityList: MutableList<Nationality> = mutableListOf()

    var subDomainName = ""

    /** The logo for the login screens; null or empty means [bigLogo] is shown. */
    var mobileLoginPageLogoURL: String? = null

    var bigLogo: Int = R.drawable.ic_logo

    /** The number of digits in a mobile number. */
    var phoneNumCount = 10

    var currencyType = "INR"
}
