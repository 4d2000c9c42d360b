/*
 * Holds a reply's code, its message, and lists of boarding and dropping points, each nullable.
 */
package com.pelvemex.mba.tsoperator.pojo.bpdp_filter

class BpDpFilterResponse {
    var code: Int? = null
    var message: String? = null
    var boardingPoints: ArrayList<BpDpListData>? = null
    var droppingPoints: ArrayList<BpDpListData>? = null
}
