/*
 * Stands in for the bus operator's booking server, which cannot be had: a small working replacement
 * of every endpoint in api/ApiInterface, written from the screens that call them. okhttp's
 * MockWebServer serves it over real HTTP on loopback; this class is its Dispatcher. State is kept in
 * memory, seeded from booking-data.json on the test class path.
 *
 * Where the screen's model carries a code (or status), the outcome is in the body with HTTP 200, as
 * the screens read it: 200 on success, else an error code and a message (401 for an unknown
 * Authorization token). Where the model has none (feedback), or the screen reads it only on success
 * (reset password), a failure is an HTTP error status with a {"message"} body.
 *
 * Use: val server = BookingServer().start(); APIClient.baseUrl = server.url("/").toString()
 */
package com.pelvemex.mba.tsoperator.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.URLConnection
import java.security.SecureRandom
import java.time.LocalDate
import java.util.UUID

class BookingServer(dataResource: String = "/booking-data.json") : Dispatcher() {

    class Customer(
        var id: Int = 0, var authenticationToken: String = "", var title: String = "",
        var firstName: String = "", var lastName: String = "", var dob: String = "",
        var mobileNumber: String = "", var emergencyPhone: String = "", var email: String = "",
        var password: String = "", var address: String = "", var nationalityId: String = "",
        var stateCode: String = "", var cityId: String = "", var idCardDetails: JsonArray = JsonArray(),
        var profilePic: String = "", var smartMiles: SmartMiles = SmartMiles(),
        var offers: JsonArray = JsonArray(), var referral: JsonObject? = null
    )

    class SmartMiles(var id: Int = 0, var points: Double = 0.0)

    class Ticket(
        var seatNumber: String = "", var netAmount: Double = 0.0, var refundAmount: Double = 0.0,
        var cancelledFare: Double = 0.0, var type: String = "booked"
    )

    /** The data file: the server's tables. */
    private class Data(
        var customers: MutableList<Customer> = mutableListOf(),
        var nationalities: JsonArray = JsonArray(),     // [{code, country}]
        var states: JsonObject = JsonObject(),          // country code -> [{code, name}]
        var cities: JsonObject = JsonObject(),          // "country/state" -> [{id, name}]
        var contacts: JsonArray = JsonArray(),          // [{city, name, address, contactDetails, email}]
        var tickets: MutableMap<String, Ticket> = mutableMapOf(),   // by PNR
        var points: JsonObject = JsonObject(),          // city id -> boarding/dropping points [{id, name, time}]
        var feedbackQuestions: JsonArray = JsonArray(), // [{"<question id>": "<question>"}]
        var privacyPolicy: String = ""
    )

    /** A key and OTP handed out for one purpose ("reset", "phone" or "miles") to one mobile number. */
    private class Otp(val purpose: String, val customerId: Int, val mobile: String, val otp: String)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val data: Data = BookingServer::class.java.getResourceAsStream(dataResource)!!.reader()
        .use { gson.fromJson(it, Data::class.java) }
    private val random = SecureRandom()
    private val issued = mutableMapOf<String, Otp>()

    val customers: List<Customer> get() = data.customers
    val tickets: Map<String, Ticket> get() = data.tickets
    /** What an SMS gateway would have delivered: mobile number -> the last OTP sent to it. */
    val sentOtps = mutableMapOf<String, String>()
    /** Package booking enquiries as posted. */
    val enquiries = mutableListOf<JsonObject>()
    /** PNR -> question id -> rating. */
    val ratings = mutableMapOf<String, Map<String, Double>>()
    /** Uploaded profile pictures: path on this server -> bytes. */
    val pictures = mutableMapOf<String, ByteArray>()

    fun customer(token: String?) = data.customers.firstOrNull { it.authenticationToken == token }
    fun customerByMobile(mobile: String?) = data.customers.firstOrNull { it.mobileNumber == mobile }

    /** Starts a MockWebServer on loopback answering through this dispatcher. */
    fun start(): MockWebServer = MockWebServer().also { it.dispatcher = this; it.start() }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val route = "${request.method} ${url.encodedPath}"
        val ticket = Regex("POST /api/tickets/[^/]*/(update_type|feedback)\\.json").matchEntire(route)
        return when {
            ticket != null && ticket.groupValues[1] == "update_type" ->
                updateTicketType(url.pathSegments[2], url.queryParameter("type"))
            ticket != null -> rate(url.pathSegments[2], request.json())
            route == "GET /api/contact_us.json" -> json(data.contacts)
            route == "GET /api/contact_us_by_city.json" -> json(contactsByCity())
            route == "GET /api/customer/personal_info.json" -> personalInfo(request)
            route == "POST /api/customer/update_personal_info.json" -> updatePersonalInfo(request)
            route == "POST /api/customer/update_phone_no.json" -> updatePhoneNo(request)
            route == "POST /api/customer/verify_otp.json" -> verifyOtp(request)
            route == "GET /api/states.json" -> states(request, url)
            route == "GET /api/cities.json" -> cities(request, url)
            route == "POST /api/customer/profile_pic.json" -> profilePic(request, url)
            route == "GET /api/bp_dp_list.json" -> bpDpList(url)
            route == "POST /api/forgot_password.json" -> forgotPassword(request.json())
            route == "POST /api/reset_password.json" -> resetPassword(request.json())
            route == "GET /api/customer/offers.json" -> offers(request)
            route == "GET /api/package_form_verification.json" -> packageFormVerification(request)
            route == "POST /api/package_booking.json" -> packageBooking(request.json())
            route == "GET /api/privacy_policy.json" -> answer("privacyPolicy" to data.privacyPolicy)
            route == "GET /api/feedback_queries.json" -> json(data.feedbackQuestions)
            route == "GET /api/customer/refer_and_earn.json" -> referAndEarn(request)
            route == "POST /api/smart_miles/send_otp.json" -> sendMilesOtp(request)
            route == "POST /api/smart_miles/transfer.json" -> transferMiles(request)
            request.method == "GET" && url.encodedPath in pictures -> picture(url.encodedPath)
            else -> json(JsonObject().apply { addProperty("message", "No such endpoint: $route") }, 404)
        }
    }

    // ---- customer profile ----

    private fun personalInfo(request: RecordedRequest): MockResponse {
        val c = customer(request.token) ?: return denied()
        return answer(
            "code" to 200, "title" to c.title, "name" to c.firstName, "lastName" to c.lastName, "dob" to c.dob,
            "mobileNumber" to c.mobileNumber, "emergencyPhone" to c.emergencyPhone, "email" to c.email,
            "idCardDetails" to c.idCardDetails, "nationalityId" to c.nationalityId,
            "nationality" to nationalityName(c.nationalityId), "stateCode" to c.stateCode,
            "state" to stateName(c.nationalityId, c.stateCode), "cityId" to c.cityId,
            "city" to cityName(c.nationalityId, c.stateCode, c.cityId), "address" to c.address, "profilePic" to c.profilePic
        )
    }

    /** A blank e-mail, title, nationality, state or city keeps the saved one; the rest is checked and saved. */
    private fun updatePersonalInfo(request: RecordedRequest): MockResponse {
        val c = customer(request.token) ?: return denied()
        val body = request.json()
        fun given(name: String, saved: String) = body.str(name).trim().ifEmpty { saved }
        val email = given("email", c.email)
        val nationality = given("nationalityId", c.nationalityId)
        val state = given("stateCode", c.stateCode)
        val city = given("cityId", c.cityId)
        val problem = when {
            body.str("name").isBlank() -> "Please enter your first name"
            !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> "Please enter a valid e-mail"
            data.customers.any { it.id != c.id && it.email.equals(email, true) } -> "This e-mail is already registered"
            nationalityName(nationality) == null -> "Please choose a valid nationality"
            stateName(nationality, state) == null -> "Please choose a valid state"
            cityName(nationality, state, city) == null -> "Please choose a valid city"
            else -> null
        }
        if (problem != null) return answer("code" to 422, "message" to problem)
        c.title = given("title", c.title)
        c.firstName = body.str("name").trim()
        c.lastName = body.str("lastName").trim()
        c.dob = body.str("dob")
        c.emergencyPhone = body.str("emergencyPhone")
        c.email = email
        c.nationalityId = nationality
        c.stateCode = state
        c.cityId = city
        c.address = body.str("address")
        return answer("code" to 200, "message" to "Profile updated successfully")
    }

    private fun updatePhoneNo(request: RecordedRequest): MockResponse {
        val c = customer(request.token) ?: return denied()
        val phone = request.json().str("phoneNo").trim()
        val problem = when {
            !phone.matches(Regex("\\d{10}")) -> "Please enter a valid 10 digit mobile number"
            phone == c.mobileNumber -> "This is already your mobile number"
            customerByMobile(phone) != null -> "This mobile number is already registered"
            else -> null
        }
        if (problem != null) return answer("code" to 422, "message" to problem)
        val (key, otp) = issueOtp("phone", c.id, phone)
        return answer("code" to 200, "message" to "OTP sent to $phone", "otp" to otp, "key" to key)
    }

    private fun verifyOtp(request: RecordedRequest): MockResponse {
        val c = customer(request.token) ?: return denied()
        val body = request.json()
        val phone = body.str("phoneNo")
        if (!takeOtp(body.str("key"), "phone", c.id, phone, body.str("otp")))
            return answer("code" to 422, "message" to "Invalid OTP")
        c.mobileNumber = phone
        return answer("code" to 200, "message" to "Mobile number updated successfully")
    }

    private fun states(request: RecordedRequest, url: HttpUrl): MockResponse {
        customer(request.token) ?: return denied()
        val country = url.queryParameter("country_code").orEmpty()
        val states = data.states.getAsJsonArray(country)
            ?: return answer("code" to 404, "message" to "No states found for $country")
        return answer("code" to 200, "states" to states)
    }

    private fun cities(request: RecordedRequest, url: HttpUrl): MockResponse {
        customer(request.token) ?: return denied()
        val key = "${url.queryParameter("country_code")}/${url.queryParameter("state_code")}"
        val cities = data.cities.getAsJsonArray(key)
            ?: return answer("code" to 404, "message" to "No cities found for $key")
        return answer("code" to 200, "city" to cities)
    }

    /** Stores the multipart part "profile_img" and points profilePic at it on this server. */
    private fun profilePic(request: RecordedRequest, url: HttpUrl): MockResponse {
        val c = customer(request.token) ?: return denied()
        val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
        val reader = boundary?.let { MultipartReader(request.body, it) }
        while (reader != null) {
            val part = reader.nextPart() ?: break
            val disposition = part.headers["Content-Disposition"].orEmpty()
            val bytes = part.body.readByteArray()
            if (!Regex("(^|;)\\s*name=\"profile_img\"").containsMatchIn(disposition) || bytes.isEmpty()) continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1).orEmpty()
            val extension = fileName.substringAfterLast('.', "").filter(Char::isLetterOrDigit).ifEmpty { "img" }
            val path = "/uploads/profile_pics/${c.id}-${pictures.size + 1}.$extension"
            pictures[path] = bytes
            c.profilePic = url.resolve(path)!!.toString()
            return answer("code" to 200, "message" to "Profile picture updated successfully")
        }
        return answer("code" to 422, "message" to "Please choose a picture to upload")
    }

    private fun picture(path: String) = MockResponse()
        .setHeader("Content-Type", URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream")
        .setBody(Buffer().write(pictures.getValue(path)))

    // ---- passwords ----

    /** A mobile number gets a key and an OTP (sent by SMS); an e-mail gets reset instructions. */
    private fun forgotPassword(body: JsonObject): MockResponse {
        val user = body.getAsJsonObject("user") ?: JsonObject()
        val mobile = user.str("mobileNumber").trim()
        val email = user.str("email").trim()
        if (mobile.isNotEmpty()) {
            val c = customerByMobile(mobile)
                ?: return answer("code" to "404", "message" to "No account is registered with mobile number $mobile")
            val (key, _) = issueOtp("reset", c.id, mobile)
            return answer("code" to "200", "message" to "OTP sent to $mobile", "body" to mapOf("key" to key))
        }
        if (email.isNotEmpty()) {
            // Only checks, ignoring case, that some customer has this e-mail. Nothing is sent or
            // recorded for it, not even in sentOtps, although the reply says instructions were
            // sent. Tests of this path can check only the reply.
            data.customers.firstOrNull { it.email.equals(email, true) }
                ?: return answer("code" to "404", "message" to "No account is registered with e-mail $email")
            return answer("code" to "200", "body" to mapOf("message" to "Password reset instructions have been sent to $email"))
        }
        return answer("code" to "422", "message" to "Please enter your mobile number or e-mail")
    }

    private fun resetPassword(body: JsonObject): MockResponse {
        val c = customerByMobile(body.str("mobileNumber"))
        val password = body.str("newPassword")
        val problem = when {
            password.length < 8 -> "Password must be at least 8 characters"
            password != body.str("confirmPassword") -> "Passwords do not match"
            c == null || !takeOtp(body.str("key"), "reset", c.id, c.mobileNumber, body.str("newOtp")) -> "Invalid OTP"
            else -> null
        }
        // The screen reads only success from this reply's model, so a refusal is an HTTP error whose message it shows.
        if (problem != null) return json(JsonObject().apply { addProperty("code", "422"); addProperty("message", problem) }, 422)
        c!!.password = password
        return answer("code" to "200", "message" to "Password changed successfully", "body" to "Password Changed")
    }

    // ---- offers, packages, tickets, feedback ----

    /** The customer's offers still valid today. */
    private fun offers(request: RecordedRequest): MockResponse {
        val c = customer(request.token) ?: return denied()
        val today = LocalDate.now().toString()
        return answer("code" to 200, "result" to c.offers.map { it.asJsonObject }.filter { it.str("validTill") >= today })
    }

    private fun packageFormVerification(request: RecordedRequest): MockResponse {
        val c = customer(request.token) ?: return denied()
        return answer("code" to 200, "message" to "${c.firstName} ${c.lastName} may post a package enquiry")
    }

    private fun packageBooking(body: JsonObject): MockResponse {
        val problem = when {
            body.str("passenger_name").isBlank() -> "Please enter the passenger name"
            body.str("mobile_number").isBlank() -> "Please enter the mobile number"
            else -> null
        }
        if (problem != null) return answer("code" to 422, "message" to problem)
        enquiries += body
        return answer("code" to 200, "message" to "Thank you for posting your enquiry, our team will contact you shortly.")
    }

    /** Turns a booked ticket into a pre/postponed or an open ticket, once, and answers its figures. */
    private fun updateTicketType(pnr: String, type: String?): MockResponse {
        val t = data.tickets[pnr] ?: return answer("code" to 404, "message" to "No ticket found with PNR $pnr")
        val problem = when {
            type != "pre_post" && type != "open_ticket" -> "Unknown ticket type $type"
            t.type != "booked" -> "Ticket $pnr has already been changed (${t.type})"
            else -> null
        }
        if (problem != null) return answer("code" to 422, "message" to problem)
        t.type = type!!
        return answer(
            "code" to 200, "message" to "Ticket $pnr updated", "pnrNumber" to pnr, "seatNumber" to t.seatNumber,
            "netAmount" to t.netAmount, "refundAmount" to t.refundAmount, "cancelledFare" to t.cancelledFare
        )
    }

    /** Ratings come in under the questions' list indexes ("0", "1", ...) and are kept by question id. */
    private fun rate(pnr: String, body: JsonObject): MockResponse {
        fun failure(status: Int, message: String) = json(JsonObject().apply { addProperty("message", message) }, status)
        if (pnr !in data.tickets) return failure(404, "No ticket found with PNR $pnr")
        val questionIds = data.feedbackQuestions.map { it.asJsonObject.keySet().first() }
        val given = body.entrySet().mapNotNull { (key, value) ->
            key.toIntOrNull()?.let { it to runCatching { value.asDouble }.getOrDefault(Double.NaN) }
        }
        if (given.any { (index, rating) -> index !in questionIds.indices || rating !in 0.0..5.0 })
            return failure(422, "Ratings must be between 0 and 5 for the listed questions")
        ratings[pnr] = given.associate { (index, rating) -> questionIds[index] to rating }
        return answer("message" to "Thank you for your feedback")
    }

    private fun referAndEarn(request: RecordedRequest): MockResponse {
        val c = customer(request.token)
        val referral = c?.referral
        return if (referral != null) answer("status" to true, "data" to referral)
        else answer("status" to false, "data" to mapOf("message" to if (c == null) UNKNOWN_TOKEN else "Refer and earn is not available for your account"))
    }

    // ---- smart miles ----

    /** The OTP goes to the receiving customer's mobile number; success carries no code, as the screen expects. */
    private fun sendMilesOtp(request: RecordedRequest): MockResponse {
        val c = customer(request.token) ?: return denied()
        val body = request.json()
        val mobile = body.str("mobileNumber").trim()
        val receiver = customerByMobile(mobile)
        val problem = when {
            body.str("id") != c.smartMiles.id.toString() -> "Smart miles record not found"
            c.smartMiles.points <= 0 -> "You have no smart miles to transfer"
            receiver == null -> "No customer is registered with mobile number $mobile"
            receiver.id == c.id -> "Smart miles cannot be transferred to your own number"
            else -> null
        }
        if (problem != null) return answer("code" to 422, "message" to problem)
        val (key, _) = issueOtp("miles", c.id, mobile)
        return answer("secretKey" to key, "message" to "OTP sent to $mobile")
    }

    private fun transferMiles(request: RecordedRequest): MockResponse {
        val c = customer(request.token) ?: return denied()
        val body = request.json()
        val receiver = customerByMobile(body.str("mobileNumber"))
        if (receiver == null || body.str("id") != c.smartMiles.id.toString() ||
            !takeOtp(body.str("secretKey"), "miles", c.id, receiver.mobileNumber, body.str("otp"))
        ) return answer("code" to 422, "message" to "Invalid OTP, no smart miles were transferred")
        val points = c.smartMiles.points
        receiver.smartMiles.points += points
        c.smartMiles.points = 0.0
        return answer("code" to 200, "message" to "$points smart miles transferred to ${receiver.firstName} ${receiver.lastName}")
    }

    // ---- lists ----

    private fun contactsByCity() = data.contacts.map { it.asJsonObject }.groupBy { it.str("city") }
        .map { (city, contacts) -> mapOf("city" to city, "contacts" to contacts) }

    /** Boarding points of the boarding_id city and dropping points of the dropping_id city, each when asked for. */
    private fun bpDpList(url: HttpUrl): MockResponse {
        fun points(id: String, wanted: String): JsonArray? =
            if (url.queryParameter(wanted) != "true") JsonArray()
            else data.points.getAsJsonArray(url.queryParameter(id).orEmpty())
        val boarding = points("boarding_id", "boarding_points")
            ?: return answer("code" to 404, "message" to "No boarding points found")
        val dropping = points("dropping_id", "dropping_points")
            ?: return answer("code" to 404, "message" to "No dropping points found")
        return answer("code" to 200, "boardingPoints" to boarding, "droppingPoints" to dropping)
    }

    private fun nationalityName(code: String) =
        data.nationalities.map { it.asJsonObject }.firstOrNull { it.str("code") == code }?.str("country")

    private fun stateName(country: String, code: String) =
        data.states.getAsJsonArray(country)?.map { it.asJsonObject }?.firstOrNull { it.str("code") == code }?.str("name")

    private fun cityName(country: String, state: String, id: String) =
        data.cities.getAsJsonArray("$country/$state")?.map { it.asJsonObject }?.firstOrNull { it.str("id") == id }?.str("name")

    // ---- OTPs ----

    /** Makes a key and a six-digit OTP, "sends" the OTP to the mobile number and drops older ones for the same purpose. */
    private fun issueOtp(purpose: String, customerId: Int, mobile: String): Pair<String, String> {
        issued.values.removeIf { it.purpose == purpose && it.customerId == customerId }
        val key = UUID.randomUUID().toString().replace("-", "")
        val otp = (100000 + random.nextInt(900000)).toString()
        issued[key] = Otp(purpose, customerId, mobile, otp)
        sentOtps[mobile] = otp
        return key to otp
    }

    /** True, and the key used up, when key, purpose, customer, mobile number and OTP all match. */
    private fun takeOtp(key: String, purpose: String, customerId: Int, mobile: String, otp: String): Boolean {
        val o = issued[key] ?: return false
        if (o.purpose != purpose || o.customerId != customerId || o.mobile != mobile || o.otp != otp) return false
        issued.remove(key)
        return true
    }

    // ---- JSON ----

    private val RecordedRequest.token get() = getHeader("Authorization")

    private fun RecordedRequest.json(): JsonObject =
        runCatching { JsonParser.parseString(body.readUtf8()).asJsonObject }.getOrDefault(JsonObject())

    private fun JsonObject.str(name: String): String = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    private fun denied() = answer("code" to 401, "message" to UNKNOWN_TOKEN)

    /** A JSON object of the given fields; null values are left out. */
    private fun answer(vararg fields: Pair<String, Any?>) =
        json(JsonObject().apply { for ((name, value) in fields) if (value != null) add(name, gson.toJsonTree(value)) })

    private fun json(body: Any, status: Int = 200) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    private companion object {
        const val UNKNOWN_TOKEN = "Your session has expired, please log in again"
    }
}
