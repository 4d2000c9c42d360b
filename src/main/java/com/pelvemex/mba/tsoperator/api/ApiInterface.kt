/*
 * Declares the booking server's endpoints for Retrofit. APIClient's instance builds an
 * implementation of this interface, and each method returns an unsent Call that a screen hands to
 * ApiRepo.callRetrofit, which enqueues it and passes the converted body to an ApiListener. The
 * paths have no leading slash, so they resolve under APIClient.baseUrl. Customer endpoints take
 * the token as the Authorization header, sent as given, while the rest send none. The Gson
 * converter reads the response types.
 */
package com.pelvemex.mba.tsoperator.api

import com.google.gson.JsonArray
import com.pelvemex.mba.tsoperator.pojo.bpdp_filter.BpDpFilterResponse
import com.pelvemex.mba.tsoperator.pojo.city_list.CityListResponse
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pojo.coupons_offers.OffersModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.packageBooking.BuscartourpackagesModel
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.privacy_policy.PrivacyPolicyModel
import com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Response.ProfilePicUpdateResponse
import com.pelvemex.mba.tsoperator.pojo.refer_and_earn.ReferAndEarnModel
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.request.SendOTPToTransferSmartMileRequest
import com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.response.SendOTPToTransferSmartMileResponse
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Request.UpdatePersonalInfoRequest
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Response.UpdatePersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Request.UpdatePhoneNoRequest
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Response.UpdatePhoneNoResponse
import com.pelvemex.mba.tsoperator.pojo.update_rating.UpdateFeedbackRating
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Request.VerifyOTPRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Response.VerifyOTPResponse
import com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.request.VerifyOtpAndTransferPointsRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.response.VerifyOTPAndTransferPointsResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** The operator's booking server; the signed-in customer is named by the Authorization header. */
interface ApiInterface {

    /**
     * Takes no Authorization header. It returns the flat contact list for ContactUsAdapter, while
     * contactUsSortWithCity returns the per-city ContactUsCity groups that
     * ContactUsExpandedAdapter shows.
     */
    @GET("api/contact_us.json")
    fun contactUs(): Call<List<ContactUs>>

    @GET("api/contact_us_by_city.json")
    fun contactUsSortWithCity(): Call<List<ContactUsCity>>

    @GET("api/customer/personal_info.json")
    fun getPersonalInfoApi(@Header("Authorization") authToken: String): Call<PersonalInfoResponse>

    @POST("api/customer/update_personal_info.json")
    fun updatePersonalInfoApi(@Header("Authorization") authToken: String, @Body request: UpdatePersonalInfoRequest): Call<UpdatePersonalInfoResponse>

    @POST("api/customer/update_phone_no.json")
    fun updatePhoneNoApi(@Header("Authorization") authToken: String, @Body request: UpdatePhoneNoRequest): Call<UpdatePhoneNoResponse>

    @POST("api/customer/verify_otp.json")
    fun verifyOTPApi(@Header("Authorization") authToken: String, @Body request: VerifyOTPRequest): Call<VerifyOTPResponse>

    /**
     * Retrofit URL-encodes the country code into the query string; getCityListApi sends it again
     * alongside a state_code.
     */
    @GET("api/states.json")
    fun getStateListApi(@Header("Authorization") authToken: String, @Query("country_code") countryCode: String): Call<StateListResponse>

    @GET("api/cities.json")
    fun getCityListApi(@Header("Authorization") authToken: String, @Query("state_code") stateCode: String, @Query("country_code") countryCode: String): Call<CityListResponse>

    @Multipart
    @POST("api/customer/profile_pic.json")
    fun profilePicUpdateApi(@Header("Authorization") authToken: String, @Part profileImg: MultipartBody.Part): Call<ProfilePicUpdateResponse>

    /**
     * Takes no Authorization header. The two Boolean flags reach the server as the query values
     * "true" or "false", and journey_date is sent as the caller formats it.
     */
    @GET("api/bp_dp_list.json")
    fun getBpDpListApi(
        @Query("boarding_id") boardingId: String, @Query("dropping_id") droppingId: String, @Query("journey_date") journeyDate: String,
        @Query("boarding_points") boardingPoints: Boolean, @Query("dropping_points") droppingPoints: Boolean
    ): Call<BpDpFilterResponse>

    /**
     * These two calls carry no Authorization header; their whole input is the Gson-serialised
     * request object.
     */
    @POST("api/forgot_password.json")
    fun forgotPassword(@Body request: ForgotPasswordRequest): Call<ForgotPasswordModel>

    @POST("api/reset_password.json")
    fun resetPassword(@Body request: ResetPasswordRequest): Call<ResetPasswordModel>

    @GET("api/customer/offers.json")
    fun getOffers(@Header("Authorization") authToken: String, @Query("device") device: String): Call<OffersModel>

    @GET("api/package_form_verification.json")
    fun getpackageFormVerification(@Header("Authorization") authToken: String): Call<BuscartourpackagesModel>

    /**
     * The body is a prebuilt okhttp RequestBody, sent as is rather than through Gson, so the
     * caller sets its content type and encoding.
     */
    @POST("api/package_booking.json")
    fun package_booking(@Header("Authorization") authToken: String, @Body body: RequestBody): Call<PackageBookingSuccess>

    /**
     * A POST whose inputs are all in the URL. The pnr fills the {pnr} segment, URL-encoded, and
     * type and remarks go in the query string, so free text in remarks is encoded there too.
     */
    @POST("api/tickets/{pnr}/update_type.json")
    fun updatePrePostType(@Path("pnr") pnr: String, @Query("type") type: String, @Query("remarks") remarks: String): Call<TicketDetailsModel>

    @GET("api/privacy_policy.json")
    fun privacyPolicy(): Call<PrivacyPolicyModel>

    /**
     * Answered as a raw Gson JsonArray rather than a typed model, so the caller reads the
     * questions out of the tree itself.
     */
    @GET("api/feedback_queries.json")
    fun feedbackQueries(): Call<JsonArray>

    /**
     * As with package_booking, the rating body is a raw RequestBody the caller builds; the device
     * id travels in the query string.
     */
    @POST("api/tickets/{pnr}/feedback.json")
    fun updateFeedbackRating(@Path("pnr") pnrNumber: String, @Query("device_id") deviceId: String, @Body body: RequestBody): Call<UpdateFeedbackRating>

    @GET("api/customer/refer_and_earn.json")
    fun referAndEarnApi(@Header("Authorization") authToken: String): Call<ReferAndEarnModel>

    /**
     * Both smart-mile calls are authenticated and take Gson-serialised request objects. Their
     * response types differ, so each result reaches ApiListener.success as its own model.
     */
    @POST("api/smart_miles/send_otp.json")
    fun sendOTPToTransferSmartMileApi(@Header("Authorization") authToken: String, @Body request: SendOTPToTransferSmartMileRequest): Call<SendOTPToTransferSmartMileResponse>

    @POST("api/smart_miles/transfer.json")
    fun verifyOTPAndTransferPointsApi(@Header("Authorization") authToken: String, @Body request: VerifyOtpAndTransferPointsRequest): Call<VerifyOTPAndTransferPointsResponse>
}
