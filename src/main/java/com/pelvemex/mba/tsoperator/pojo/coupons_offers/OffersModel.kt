/*
 * Holds a reply code and its offers; result defaults to an empty list.
 */
package com.pelvemex.mba.tsoperator.pojo.coupons_offers

class OffersModel {
    var code: Int = 0
    var result: ArrayList<OfferResultModel> = ArrayList()
}
