/*
 * Holds a label, an int icon and a nullable isSelected flag, so compare it with == true.
 */
package com.pelvemex.mba.tsoperator.pojo.bus_type

import java.io.Serializable

/** A bus-type filter option. */
class BusType : Serializable {
    var busType: String? = null
    var icon: Int = 0
    var isSelected: Boolean? = false
}
