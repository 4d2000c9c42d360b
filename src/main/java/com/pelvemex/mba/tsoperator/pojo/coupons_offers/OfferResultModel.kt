/*
 * Holds one coupon's code, title, description, discount and validity, all as nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.coupons_offers

class OfferResultModel {
    var couponCode: String? = null
    var title: String? = null
    var description: String? = null
    var discount: String? = null
    var validTill: String? = null
}
