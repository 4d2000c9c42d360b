package com.pelvemex.mba.tsoperator.pojo.sort_by

/** A sort option; checked is set through setChecked() and read as checked or isChecked(). */
class SortBy {
    var sortByTitle: String? = null
    @set:JvmName("setCheckedValue")
    var checked: Boolean = false

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }
    fun isChecked(): Boolean = checked
}
