/*
 * Pairs one ID card's type with its number, both as nullable text.
 */
package com.pelvemex.mba.tsoperator.pojo.personal_info

class IdCardTypePersonalInfo {
    var idCardType: String? = null
    var idCardNumber: String? = null
}
