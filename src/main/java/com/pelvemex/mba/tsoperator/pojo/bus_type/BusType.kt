package com.pelvemex.mba.tsoperator.pojo.bus_type

import java.io.Serializable

/**
 * A bus-type filter option. Read and written both as properties and through getX()/setX(), so the
 * properties' own accessors carry other JVM names.
 */
class BusType : Serializable {
    @get:JvmName("busTypeValue")
    @set:JvmName("setBusTypeValue")
    var busType: String? = null
    @set:JvmName("setIconValue")
    var icon: Int = 0
    @set:JvmName("setIsSelected")
    var isSelected: Boolean? = false

    fun getBusType(): String? = busType
    fun setBusType(busType: String?) {
        this.busType = busType
    }
    fun setIcon(icon: Int) {
        this.icon = icon
    }
    fun setSelected(selected: Boolean) {
        isSelected = selected
    }
}
