/*
 * Carries the editable profile fields of PersonalInfoResponse, with an auth token. The mobile
 * number, ID cards, profile picture and the nationality, state and city names are left out, so
 * only their ids or codes are sent. Any setter left uncalled keeps its field null.
 */
package com.pelvemex.mba.tsoperator.pojo.update_personal_info.Request

/** Filled through its setters; Gson sends the private fields. */
class UpdatePersonalInfoRequest {
    private var authToken: String? = null
    private var title: String? = null
    private var name: String? = null
    private var lastName: String? = null
    private var dob: String? = null
    private var emergencyPhone: String? = null
    private var email: String? = null
    private var nationalityId: String? = null
    private var stateCode: String? = null
    private var cityId: String? = null
    private var address: String? = null

    /**
     * Each setter assigns with no check, so passing null clears a value set earlier. Default Gson
     * then leaves that field out of the JSON.
     */
    fun setAuthToken(authToken: String?) {
        this.authToken = authToken
    }
    fun setTitle(title: String?) {
        this.title = title
    }
    fun setName(name: String?) {
        this.name = name
    }
    fun setLastName(lastName: String?) {
        this.lastName = lastName
    }
    fun setDob(dob: String?) {
        this.dob = dob
    }
    fun setEmergencyPhone(emergencyPhone: String?) {
        this.emergencyPhone = emergencyPhone
    }
    fun setEmail(email: String?) {
        this.email = email
    }
    fun setNationalityId(nationalityId: String?) {
        this.nationalityId = nationalityId
    }
    fun setStateCode(stateCode: String?) {
        this.stateCode = stateCode
    }
    fun setCityId(cityId: String?) {
        this.cityId = cityId
    }
    fun setAddress(address: String?) {
        this.address = address
    }
}
