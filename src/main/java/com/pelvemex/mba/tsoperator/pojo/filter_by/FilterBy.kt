/*
 * Holds a time label, an int icon and a nullable isSelected flag.
 */
package com.pelvemex.mba.tsoperator.pojo.filter_by

import java.io.Serializable

/** A time-slot filter option. */
class FilterBy : Serializable {
    var time: String = ""
    var icon: Int = 0
    var isSelected: Boolean? = false
}
