package com.pelvemex.mba.tsoperator.pojo.bpdp_filter

import java.io.Serializable

/** A boarding or dropping point; isSelected is the user's choice in the filter list. */
class BpDpListData : Serializable {
    var id: String = ""
    var name: String = ""
    var time: String? = null
    var isSelected: Boolean = false
}
