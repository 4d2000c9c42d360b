package com.pelvemex.mba.tsoperator.pojo.filter_by

import java.io.Serializable

/** A time-slot filter option; isSelected is also set through setSelected(). */
class FilterBy : Serializable {
    var time: String = ""
    var icon: Int = 0
    @set:JvmName("setIsSelected")
    var isSelected: Boolean? = false

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }
}
