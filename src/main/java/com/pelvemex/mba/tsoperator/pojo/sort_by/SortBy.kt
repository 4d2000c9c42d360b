package com.pelvemex.mba.tsoperator.pojo.sort_by

/** A sort option. */
class SortBy {
    var sortByTitle: String? = null
    var checked: Boolean = false
}
