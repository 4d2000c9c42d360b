package com.pelvemex.mba.tsoperator.pojo.rate_service

/** One feedback question and the rating the user gave it (0.0 until rated). */
class RateService {
    var question: String = ""
    var rating: Double = 0.0
}
