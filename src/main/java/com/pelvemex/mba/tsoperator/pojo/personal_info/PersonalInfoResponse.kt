package com.pelvemex.mba.tsoperator.pojo.personal_info

/** The customer's saved profile; title is as the server stores it ("Mr", "M", "Mrs", "F"...). */
class PersonalInfoResponse {
    var code: Int? = null
    var message: String? = null
    var title: String? = null
    var name: String? = null
    var lastName: String? = null
    var dob: String? = null
    var mobileNumber: String? = null
    var emergencyPhone: String? = null
    var email: String? = null
    var idCardDetails: MutableList<IdCardTypePersonalInfo> = mutableListOf()
    var nationalityId: String? = null
    var nationality: String? = null
    var stateCode: String? = null
    var state: String? = null
    var cityId: String? = null
    var city: String? = null
    var address: String? = null
    var profilePic: String? = null
}
