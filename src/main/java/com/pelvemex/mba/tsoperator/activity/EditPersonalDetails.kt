/*
 * Lets a signed-in customer view and edit their profile: it loads their saved details from the
 * server, fills the form, runs a chain of nationality, then state, then city lookups, and sends
 * the edited form back. Every network call goes through ApiRepo.callRetrofit with this activity as
 * the ApiListener. success() routes each reply by comparing its URL with the request URL stored in
 * a field just before the call. Shared fields such as authToken, countryCode, stateCode and the
 * update* values carry state between the dropdown listeners, the OTP dialogs and the request
 * builders. Changing the phone number takes two steps: the send-OTP reply returns a key, and the
 * verify request must carry that key along with the code the user typed. Successful profile and
 * phone changes are also written back into the stored login response.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.IdCardTypesAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.databinding.ActivityEditPersonalDetailsBinding
import com.pelvemex.mba.tsoperator.databinding.DialogCalendarBinding
import com.pelvemex.mba.tsoperator.databinding.DialogSendOtpBinding
import com.pelvemex.mba.tsoperator.databinding.DialogValidateOtpBinding
import com.pelvemex.mba.tsoperator.databinding.DialogVerifyOtpBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.angular_meta.IdCardType
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality
import com.pelvemex.mba.tsoperator.pojo.city_list.City
import com.pelvemex.mba.tsoperator.pojo.city_list.CityListResponse
import com.pelvemex.mba.tsoperator.pojo.personal_info.IdCardTypePersonalInfo
import com.pelvemex.mba.tsoperator.pojo.personal_info.PersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Request.UploadRequestBody
import com.pelvemex.mba.tsoperator.pojo.profile_pic_update.Response.ProfilePicUpdateResponse
import com.pelvemex.mba.tsoperator.pojo.state_list.State
import com.pelvemex.mba.tsoperator.pojo.state_list.StateListResponse
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Request.UpdatePersonalInfoRequest
import com.pelvemex.mba.tsoperator.pojo.update_personal_info.Response.UpdatePersonalInfoResponse
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Request.UpdatePhoneNoRequest
import com.pelvemex.mba.tsoperator.pojo.update_phone_no.Response.UpdatePhoneNoResponse
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Request.VerifyOTPRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp.Response.VerifyOTPResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getFileName
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.invisible
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlin.io.copyTo
import okhttp3.MultipartBody

/**
 * Implements UploadRequestBody.UploadCallback so the profile picture upload can report progress
 * through onProgressUpdate.
 */
@Suppress("DEPRECATION")
class EditPersonalDetails : AppCompatActivity(), View.OnClickListener,ApiListener, UploadRequestBody.UploadCallback {
    private val TAG = "EditPersonalDetails"
    private val titleList: MutableList<String> = mutableListOf()
    /**
     * Filled from the personal-info reply's idCardDetails; when it is empty, the ID card section
     * is hidden instead of listed.
     */
    private var idCardList: MutableList<IdCardTypePersonalInfo> = mutableListOf()
    /**
     * Taken from AppData.nationalityList when the nationality spinner is built; spinner positions
     * index straight into this list.
     */
    private var nationalityList: MutableList<Nationality> = mutableListOf()
    /**
     * Starts as a single entry holding the saved state, so the form can match it, and is then
     * replaced by the full list from the state-list reply.
     */
    private var stateList: MutableList<State> = mutableListOf()
    /**
     * Starts as a single entry holding the saved city and is then replaced by the list from the
     * city-list reply.
     */
    private var cityList: MutableList<City> = mutableListOf()
    private var personalInfoTitle:String?=null
    private var colorCodes:AppColorCodes= AppColorCodes()
    /**
     * Stays empty if no stored login carries a token; every request sends whatever value it holds.
     */
    private var authToken:String=""
    /**
     * Nationality code, used as the country filter for both the state and the city list requests.
     */
    private var countryCode:String=""
    /**
     * Code of the state currently chosen, sent as the filter for the city list request.
     */
    private var stateCode:String=""

    /**
     * Each *Url field keeps the string form of the last request of its kind. success() matches
     * incoming replies against these fields, so each field must be set before its call is
     * enqueued.
     */
    private var personalInfoUrl:String=""
    private var phoneNumber:String=""
    /**
     * Number typed into the send-OTP dialog. Resend and the verify request both reuse it, and it
     * is copied to phoneNumber only after verification succeeds.
     */
    private var newPhoneNumber:String=""

    private var updatePhoneUrl:String=""
    private var verifyOTPUrl:String=""
    private var stateListUrl:String=""
    private var cityListUrl:String=""
    private var updatePersonalInfoUrl:String=""
    private var OTPfromUser:String?=null
    private var OTPfromApi:String?=null
    /**
     * Returned by the send-OTP reply and passed back unchanged in the verify request; it stays
     * null until a send succeeds.
     */
    private var key:String?=null
    private var profilePicUpdateUrl:String=""
    /**
     * The update* fields hold the values the update request will send; the spinner listeners and
     * the gender radio group keep them current.
     */
    private var updateNationalityId:String=""
    private var updateStateCode:String=""
    private var updateCityId:String=""
    private var updateIdCardTypeId:Int?=null
    private var updateTitle:String?=null
    /**
     * The email the server holds, sent back unchanged when the email field is left blank.
     */
    private var email:String=""
    private var countDownTimer: CountDownTimer? = null
    /**
     * Kept so the verify dialog can be dismissed after a successful verification.
     */
    private var verifyOTPDialogBuilder:AlertDialog?=null
    private var sendOTPDialogBuilder:AlertDialog?=null
    /**
     * True from when the verify dialog is shown until its dismiss listener runs. success() checks
     * it so a resend does not open a second verify dialog.
     */
    private var isverifyOTPDialogBuilderVisible: Boolean = false
    private lateinit var binding: ActivityEditPersonalDetailsBinding
    private var personalInfoIdCardType:IdCardType = IdCardType()
    /**
     * The personalInfo* fields hold the location loaded from the server, so each dropdown can
     * preselect it. resetLocation() nulls them once the user picks a nationality or state, and the
     * later lists then fall back to their first entry.
     */
    private var personalInfoNationality: Nationality? = Nationality()
    private var personalInfoState:State?= State()
    private var personalInfoCity:City? = City()
    /**
     * Content URI of the image picked from the gallery; the upload reads its bytes from here.
     */
    private var selectedImage: Uri? = null


    /**
     * Order matters here. getPref() must load the auth token before callPersonalInfoApi() builds
     * its request, and the listeners are attached before the reply fills the form.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditPersonalDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        getPref()
        setColorTheme()
        titleList.add("Mr")
        titleList.add("Mrs")
        clickListener()
        callPersonalInfoApi()
    }

    /**
     * Applies the stored theme colours to the two main buttons; with no stored colour response,
     * the layout defaults stay.
     */
    private fun setColorTheme() {
        if(ModelPreferencesManager.appColorResponse!=null) {
            var colorCodes = ModelPreferencesManager.appColorResponse
            changeColorCode(colorCodes?.iconsAndButtonsColor, binding.btnEditPhoneNumber, 11,colorCodes?.textTitleColor)
            changeColorCode(colorCodes?.iconsAndButtonsColor, binding.btnUpdate, 11,colorCodes?.textTitleColor)
        }
    }

    /**
     * Copies the stored colour codes and the customer's authentication token into fields; each
     * keeps its default when it is missing from preferences.
     */
    private fun getPref() {
        if(ModelPreferencesManager.appColorResponse!=null){
            colorCodes= ModelPreferencesManager.appColorResponse!!
        }
        if(ModelPreferencesManager.loginResponse!=null){
            val loginResponse = ModelPreferencesManager.loginResponse
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken= loginResponse?.body?.customer?.authenticationToken!!
            }
        }

    }

    /**
     * Routes all button taps to onClick(). The gender group writes updateTitle directly instead,
     * mapping male to Mr and female to Mrs, and leaves it unchanged if neither is checked.
     */
    private fun clickListener() {
        binding.btnBack.setOnClickListener(this)
        binding.tvDob.setOnClickListener(this)
        binding.btnEditPhoneNumber.setOnClickListener(this)
        binding.btnUpdate.setOnClickListener(this)
        binding.rgGender.setOnCheckedChangeListener { _, _ ->
            if (binding.rbMale.isChecked) {
                updateTitle = "Mr"
            } else if (binding.rbFemale.isChecked) {
                updateTitle = "Mrs"
            }
        }
        binding.layoutProfilePic.setOnClickListener(this)
    }

    /**
     * Lists the ID card entries in spinnerIdCardNo through IdCardTypesAdapter with a vertical
     * LinearLayoutManager, and taps on a card number do nothing. With no entries, the whole ID
     * card layout is hidden.
     */
    private fun idCardDropDown() {
        if (!idCardList.isNullOrEmpty()) {
            val adapter = this.let {
                IdCardTypesAdapter(it, idCardList, object : IdCardTypesAdapter.CardNumberClickListener {
                    override fun onCardNumberClick(position: Int) {
                    }
                })
            }
            binding.spinnerIdCardNo.layoutManager = LinearLayoutManager(this)
            binding.spinnerIdCardNo.adapter = adapter
        } else {
            binding.layoutIdCard.gone()
        }
    }

    /**
     * Binds AppData.nationalityList to its spinner and preselects the nationality loaded from the
     * server. No match leaves updateNationalityId at the first entry's code and does not move the
     * spinner. A saved code found at index 4 selects position 4.
     */
    private fun nationalityDropDown(){
        nationalityList = AppData.nationalityList
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, nationalityList)
        binding.spinnerNationality.adapter = adapter
        if(nationalityList.isNotEmpty()){
            var pos= nationalityList.indexOfFirst { it?.code == personalInfoNationality?.code }
            if(pos >= 0){
                updateNationalityId= nationalityList[pos]?.code.toString()
                binding.spinnerNationality.setSelection(pos, true)
            }else{
                updateNationalityId= nationalityList[0]?.code.toString()
            }
        }
        binding.spinnerNationality.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            // Choosing a nationality sets both the value to save and the country filter, then
            // reloads the states for that country.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                updateNationalityId= nationalityList[position]?.code.toString()
                countryCode= nationalityList[position]?.code.toString()
                // Clearing the saved state and city makes the state and city lists that follow
                // default to their first entries, not to values that belong to the previous
                // country.
                resetLocation()
                callStateListApi()
            }
        }
    }

    /**
     * Uses the same preselection rule as nationalityDropDown, but both branches also request the
     * city list for the chosen state. So filling a non-empty state spinner always starts a city
     * lookup.
     */
    private fun stateDropDown(){
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, stateList)
        binding.spinnerState.adapter= adapter
        if(stateList.isNotEmpty()){
            var pos= stateList.indexOfFirst { it.code == personalInfoState?.code }
            if(pos >= 0){
                stateCode = stateList[pos].code.toString()
                binding.spinnerState.setSelection(pos, true)
                updateStateCode= stateList[pos].code.toString()
                callCityListApi()
            }else{
                stateCode = stateList[0].code.toString()
                updateStateCode= stateList[0].code.toString()
                callCityListApi()
            }
        }
        binding.spinnerState.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            // Picking a state clears the saved nationality, state and city, then reloads the
            // cities for that state with the current countryCode. The state already in use, as
            // the spinner reports it on its first layout, is no choice.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                if (stateList[position].code.toString() == stateCode) return
                stateCode = stateList[position].code.toString()
                updateStateCode= stateList[position].code.toString()
                resetLocation()
                callCityListApi()
            }
        }
    }

    /**
     * Binds cityList to the city spinner. updateCityId is set from the loaded city when it is
     * found past index 0, and from the first city otherwise. Unlike the other lists, a user choice
     * here only updates updateCityId and starts no further request.
     */
    private fun cityDropDown(){
        val adapter = ArrayAdapter(this, R.layout.spinner_layout, cityList)
        binding.spinnerCity.adapter= adapter
        var pos= cityList.indexOfFirst { it.id == personalInfoCity?.id }
        binding.spinnerCity.setSelection(pos)

        if(cityList.isNotEmpty()){

            val pos= cityList.indexOfFirst { it.id == personalInfoCity?.id }
            if(pos > 0){
                updateCityId=cityList[pos].id.toString()
            }else{
                updateCityId= cityList[0].id.toString()
            }
        }
        binding.spinnerCity.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                updateCityId= cityList[position].id.toString()
            }
        }
    }

    /**
     * Shows a bottom-anchored date picker that cannot go past today. Done writes the date into
     * tvDob as day/month/year, and that text is what is later sent as the date of birth.
     */
    private fun showCalendar() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogCalendarBinding.inflate(layoutInflater)
        dialog.setContentView(binding.root)
        // The transparent background lets the dialog layout's own shape show; clearing
        // FLAG_DIM_BEHIND below keeps the form behind it undimmed.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        binding.datePicker.maxDate = System.currentTimeMillis()
        dialog.window!!.run {
            val lp = attributes
            lp.gravity = Gravity.BOTTOM
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv()
            attributes = lp
        }

        if(colorCodes!=null) {
            // parseColor throws on a missing or malformed colour string; the catch then keeps the
            // buttons' default colours.
            try {
                binding.cancelButton.setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
                binding.doneButton.setTextColor(Color.parseColor(colorCodes.iconsAndButtonsColor))
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        binding.doneButton.setOnClickListener {

            // DatePicker months are zero-based, hence the +1, and single digits are padded. Day 5
            // with month index 2 becomes "05/03/" followed by the year.
            var month = (binding.datePicker.month + 1).toString()
            if (month.length == 1) month = "0$month"
            var day = binding.datePicker.dayOfMonth.toString()
            if (day.length == 1) day = "0$day"
            val year = binding.datePicker.year
            val chosenDate = "$day/$month/$year"
            this.binding.tvDob.text = chosenDate
            dialog.cancel()

        }
        binding.cancelButton.setOnClickListener {
            dialog.cancel()
        }
        dialog.show()

    }
    /**
     * Dispatches taps by view id; ids not listed here are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
        R.id.btn_back -> {
            onBackPressed()
        }
        R.id.tvDob -> {
                showCalendar()
            }
            R.id.btnEditPhoneNumber -> {
                sendOtpDialog()
            }
            R.id.btnUpdate -> {
                callUpdatePersonalInfo()
            }
            R.id.layoutProfilePic -> {
                getImageFromGallery()
            }
        }
    }

    /**
     * Opens a dialog asking for the new number. Send OTP stores it in newPhoneNumber and makes the
     * phone update request, whose reply opens the verify dialog. The dialog reference is kept so
     * it can be closed once verification succeeds.
     */
    private fun sendOtpDialog() {
        sendOTPDialogBuilder = AlertDialog.Builder(this).create()
        val binding = DialogSendOtpBinding.inflate(layoutInflater)
        sendOTPDialogBuilder?.setCancelable(true)
        var colorCodes = ModelPreferencesManager.appColorResponse
        if (colorCodes != null) {
            changeColorCode(colorCodes.iconsAndButtonsColor, binding.btnSendOtp, 11,colorCodes.iconsAndButtonsColor)
        }
        sendOTPDialogBuilder?.setView(binding.root)
        binding.btnSendOtp.text = getString(R.string.send_otp)
        binding.btnSendOtp.setOnClickListener {
            newPhoneNumber = binding.etMobileNumber.text.toString()
            callUpdatePhoneInfo()

        }
        sendOTPDialogBuilder?.show()
    }

    /**
     * Shows the OTP entry dialog and starts the 30-second resend countdown right after showing it.
     * Verify sends the typed code. Resend clears the typed code, restarts the countdown and
     * repeats the phone update request; that reply then sees the visible flag and opens no new
     * dialog.
     */
    private fun verifyOtpDialog() {
        verifyOTPDialogBuilder = AlertDialog.Builder(this).create()
        val binding = DialogVerifyOtpBinding.inflate(layoutInflater)
        verifyOTPDialogBuilder?.setCancelable(true)
        val colorCodes = ModelPreferencesManager.appColorResponse
        if (colorCodes != null) {
            changeColorCode(colorCodes.iconsAndButtonsColor, binding.btnVerifyOtp, 11,colorCodes.iconsAndButtonsColor)
            changeColorCode(colorCodes.iconsAndButtonsColor, binding.btnResendOtp, 11,colorCodes.textTitleColor)
        }

        binding.btnVerifyOtp.setOnClickListener {
            OTPfromUser = binding.etOtp.text.toString()
            callVerifyOTPApi()
        }

        binding.btnResendOtp.setOnClickListener {
            OTPfromUser = null
            startTimer(binding)
            callUpdatePhoneInfo()
        }
        verifyOTPDialogBuilder?.setOnDismissListener{
            isverifyOTPDialogBuilderVisible =false
        }
        verifyOTPDialogBuilder?.setView(binding.root)
        verifyOTPDialogBuilder?.show()
        startTimer(binding)
        isverifyOTPDialogBuilderVisible =true
    }

    private fun validateOtpDialog() {
        val dialog = AlertDialog.Builder(this).create()
        val dialogLayout: View = layoutInflater.inflate(R.layout.dialog_validate_otp, null)
        val binding = DialogValidateOtpBinding.inflate(layoutInflater)
        dialog.setCancelable(true)
        binding.btnOkay.setOnClickListener {
            dialog.cancel()
        }
        dialog.setView(dialogLayout)
        dialog.show()
    }

    /**
     * Requests the customer's saved details. The personalInfoUrl branch of success() handles the
     * reply: it fills the form and starts the location lookups.
     */
    private fun callPersonalInfoApi() {
        val personalInfoRetrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val personalInfoCall = personalInfoRetrofit.getPersonalInfoApi(authToken)
        personalInfoUrl = personalInfoCall.request().toString()
        ApiRepo.callRetrofit(personalInfoCall, this,personalInfoUrl,this@EditPersonalDetails,binding.progressBar.progressBar,this)
    }

    /**
     * Builds the update request from the form fields and the update* values. A blank email field
     * sends the server's stored email instead, so clearing the field does not erase it.
     */
    private fun callUpdatePersonalInfo() {
        val updatePersonalInfoRetrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        var updatePersonalDetailsRequest = UpdatePersonalInfoRequest()
        updatePersonalDetailsRequest.setAuthToken(authToken)
        updatePersonalDetailsRequest.setTitle(updateTitle)
        updatePersonalDetailsRequest.setName(binding.etName.text.toString())
        updatePersonalDetailsRequest.setLastName(binding.etLastName.text.toString())
        updatePersonalDetailsRequest.setDob(binding.tvDob.text.toString())
        updatePersonalDetailsRequest.setEmergencyPhone(binding.etEmergencyPhone.text.toString())
        if (binding.etEmail.text!!.isBlank()){
            updatePersonalDetailsRequest.setEmail(email)
        }else{
            updatePersonalDetailsRequest.setEmail(binding.etEmail.text.toString())
        }
        updatePersonalDetailsRequest.setNationalityId(updateNationalityId)
        updatePersonalDetailsRequest.setStateCode(updateStateCode)
        updatePersonalDetailsRequest.setCityId(updateCityId)
        updatePersonalDetailsRequest.setAddress(binding.etAddress.text.toString())

        val updatePersonalCall = updatePersonalInfoRetrofit.updatePersonalInfoApi(authToken,updatePersonalDetailsRequest)
        updatePersonalInfoUrl = updatePersonalCall.request().toString()
        ApiRepo.callRetrofit(updatePersonalCall, this,updatePersonalInfoUrl,this@EditPersonalDetails,binding.progressBar.progressBar,this)
    }
    /**
     * Used by both the first send and every resend, always with the number last typed into the
     * send dialog.
     */
    private fun callUpdatePhoneInfo() {
        val updatePhoneNoRetrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val updatePhoneNoRequest = UpdatePhoneNoRequest()
        updatePhoneNoRequest.setAuthToken(authToken)
        updatePhoneNoRequest.setPhoneNo(newPhoneNumber)
        val updatePhoneCall = updatePhoneNoRetrofit.updatePhoneNoApi(authToken,updatePhoneNoRequest)
        updatePhoneUrl = updatePhoneCall.request().toString()
        ApiRepo.callRetrofit(updatePhoneCall, this,updatePhoneUrl,this@EditPersonalDetails,binding.progressBar.progressBar,this)
    }

    /**
     * Sends the number, the code the user typed and the key from the last send reply; if no send
     * has succeeded, key is still null.
     */
    private fun callVerifyOTPApi() {
        val verifyOTPRetrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val verifyOTPRequest = VerifyOTPRequest()
        verifyOTPRequest.setAuthToken(authToken)
        verifyOTPRequest.setPhoneNo(newPhoneNumber)
        verifyOTPRequest.setOtp(OTPfromUser)
        verifyOTPRequest.setKey(key)
        val verifyOTPCall = verifyOTPRetrofit.verifyOTPApi(authToken,verifyOTPRequest)
        verifyOTPUrl = verifyOTPCall.request().toString()
        ApiRepo.callRetrofit(verifyOTPCall, this,verifyOTPUrl,this@EditPersonalDetails,binding.progressBar.progressBar,this)

    }

    /**
     * Fetches the states for countryCode; the reply replaces stateList and rebuilds the state
     * spinner.
     */
    private fun callStateListApi(){
        val stateListRetrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val stateListCall = stateListRetrofit.getStateListApi(authToken, countryCode)
        stateListUrl = stateListCall.request().toString()
        ApiRepo.callRetrofit(stateListCall, this,stateListUrl,this@EditPersonalDetails,binding.progressBar.progressBar,this)
    }

    /**
     * Fetches the cities for stateCode within countryCode, so both must already be set by the
     * nationality and state steps.
     */
    private fun callCityListApi(){
        val cityListRetrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        val cityCall= cityListRetrofit.getCityListApi(authToken, stateCode,countryCode)
        cityListUrl = cityCall.request().toString()
        ApiRepo.callRetrofit(cityCall, this,cityListUrl,this@EditPersonalDetails,binding.progressBar.progressBar,this)
    }

    /**
     * Routes each reply by the request URL it belongs to, and the first equal field wins. Each
     * branch casts the reply to its response type and treats only code 200 as success. Any other
     * code shows the server message, and a failed cast or other exception shows the generic server
     * error.
     */
    override fun success(url: String, response: Any) {
        try {
            if(url==personalInfoUrl) {
                try {
                    val personalInfoRes = response as PersonalInfoResponse
                    val code = personalInfoRes.code
                    if (code != null && code == 200) {

                        // The title is stored trimmed, and it is sent back as it is unless the
                        // user changes the gender.
                        personalInfoTitle = personalInfoRes.title.toString().trim()
                        updateTitle = personalInfoRes.title.toString().trim()

                        // Full titles and single letters are both accepted, ignoring case.
                        // Checking a button fires the group listener, so a loaded "M" is later
                        // sent back as "Mr". Any other title leaves both buttons unchecked.
                        if(personalInfoTitle.equals("Mr", true) || personalInfoTitle.equals("M", true)){
                            binding.rbMale.isChecked =true
                        }else if(personalInfoTitle.equals("Mrs", true) || personalInfoTitle.equals("F", true)){
                            binding.rbFemale.isChecked = true
                        }

                        binding.etName.setText(personalInfoRes.name.toString())
                        binding.etLastName.setText(personalInfoRes.lastName.toString())
                        binding.tvDob.text =personalInfoRes.dob.toString()
                        binding.etPhoneNumber.setText(personalInfoRes.mobileNumber.toString())
                        phoneNumber = personalInfoRes.mobileNumber.toString()
                        binding.etEmergencyPhone.setText(personalInfoRes.emergencyPhone.toString())
                        // placeholder addresses are not shown and may be replaced by the user
                        if (personalInfoRes.email!!.contains("@temp-address.example")) {
                            binding.etEmail.setText("")
                            binding.etEmail.isFocusable = true
                            binding.etEmail.isFocusableInTouchMode = true
                            binding.etEmail.isCursorVisible = true
                        } else {
                            binding.etEmail.isFocusable = false
                            binding.etEmail.isFocusableInTouchMode = false
                            binding.etEmail.isCursorVisible = false
                            binding.etEmail.setText(personalInfoRes.email.toString())
                        }
                        // email is read with !!, so a reply without one falls into the catch and
                        // shows the server error.
                        email= personalInfoRes.email!!
                        idCardList.clear()
                        idCardList = personalInfoRes.idCardDetails
                        idCardDropDown()
                        val nationality = Nationality()
                        nationality.code = personalInfoRes.nationalityId.toString()
                        nationality.country = personalInfoRes.nationality.toString()
                        personalInfoNationality = nationality
                        nationalityDropDown()
                        // Seeding stateList and cityList with the saved entry lets the later
                        // dropdowns match it by code or id; the full lists arrive from the state
                        // and city requests started below.
                        stateList.clear()
                        val state = State()
                        state.code = personalInfoRes.stateCode.toString()
                        state.name = personalInfoRes.state.toString()
                        stateList.add(state)
                        personalInfoState = state
                        cityList.clear()
                        val city =City()
                        city.id=personalInfoRes.cityId.toString()
                        city.name = personalInfoRes.city.toString()
                        cityList.add(city)
                        personalInfoCity =city
                        binding.etAddress.setText(personalInfoRes.address.toString())
                        // countryCode must be set before callStateListApi() below, because that
                        // request filters by it.
                        countryCode = personalInfoRes.nationalityId.toString()



                            val options: RequestOptions = RequestOptions()
                                .error(R.drawable.ic_profile)
                                .placeholder(R.drawable.ic_profile)
                            // Glide shows the profile icon while loading and when the picture URL
                            // fails.
                            Glide.with(this).load(personalInfoRes.profilePic.toString())
                                .apply(options)
                                .circleCrop().into(binding.ivProfilePic)

                        callStateListApi()

                        // Refreshes the stored login copy with the latest name, number and email
                        // so it matches the server.
                        if(ModelPreferencesManager.loginResponse!=null) {
                            val savedLoginResponse = ModelPreferencesManager.loginResponse
                            savedLoginResponse?.body?.customer?.firstName = personalInfoRes.name
                            savedLoginResponse?.body?.customer?.lastName=personalInfoRes.lastName
                            savedLoginResponse?.body?.customer?.mobileNumber = personalInfoRes.mobileNumber
                            savedLoginResponse?.body?.customer?.email = personalInfoRes.email


                            if (savedLoginResponse != null) {
                                ModelPreferencesManager.putLoginResponse(savedLoginResponse)
                            }

                        }

                    } else {
                        toast(personalInfoRes.message.toString())

                    }
                } catch (e: Exception) {
                    toast(getString(R.string.server_error))
                }
            }else if(url == stateListUrl){
                try {
                    val stateListRes = response as StateListResponse
                    val code = stateListRes.code
                    if (code != null && code == 200) {
                        if (stateList.count() > 0) {
                            stateList.clear()
                        }
                        // The cast expects a mutable list of State. When the reply has no states,
                        // the spinner is not rebuilt and no city request follows.
                        stateList = stateListRes.states as MutableList<State>
                        if (stateList.count() > 0) {
                            stateDropDown()
                        }
                    } else {
                        toast(stateListRes.message.toString())
                    }
                } catch (e:Exception){
                    toast(getString(R.string.server_error))
                }
            }else if(url == cityListUrl){
                try {
                    val cityListRes = response as CityListResponse
                    val code = cityListRes.code
                    if (code != null && code == 200) {
                        cityList.clear()
                        // Unlike states, an empty city list still rebuilds the spinner, leaving it
                        // empty and updateCityId unchanged.
                        cityList = cityListRes.city as MutableList<City>
                        cityDropDown()
                    } else {
                        toast(cityListRes.message.toString())
                    }
                } catch (e:Exception){
                    toast(getString(R.string.server_error))
                }
            }else if(url ==updatePersonalInfoUrl){
                try{
                    val updateInfoRes = response as UpdatePersonalInfoResponse
                    val code = updateInfoRes.code
                    // Only the first and last name are written back to the stored login here, and
                    // then the screen closes.
                    if (code != null && code == 200) {
                        toast(updateInfoRes.message.toString())
                        if(ModelPreferencesManager.loginResponse!=null) {
                            val savedLoginResponse = ModelPreferencesManager.loginResponse
                            savedLoginResponse?.body?.customer?.firstName =
                                binding.etName.text.toString()
                            savedLoginResponse?.body?.customer?.lastName =
                                binding.etLastName.text.toString()


                            if (savedLoginResponse != null) {
                                ModelPreferencesManager.putLoginResponse(savedLoginResponse)
                            }

                        }
                        finish()
                    } else {
                        toast(updateInfoRes.message.toString())
                    }
                } catch (e:Exception){
                    toast(getString(R.string.server_error))
                }
            }else if(url == updatePhoneUrl){
                try{
                    val updatePhoneRes = response as UpdatePhoneNoResponse
                    val code = updatePhoneRes.code
                    if (code != null && code == 200) {
                        // key from this reply must go with the next verify request.
                        OTPfromApi = updatePhoneRes.otp
                        key =updatePhoneRes.key
                        toast(getString(R.string.enterOTPMessage))
                        // While a verify dialog is already showing, as after a resend, only the
                        // toast appears.
                        if (verifyOTPDialogBuilder != null && isverifyOTPDialogBuilderVisible) {

                        } else {
                            verifyOtpDialog()
                        }
                    } else {
                        toast(updatePhoneRes.message.toString())
                    }
                } catch (e:Exception){
                    toast(getString(R.string.server_error))
                }
            }else if(url ==verifyOTPUrl){
                try {
                    val verifyOTPRes = response as VerifyOTPResponse
                    val code = verifyOTPRes.code
                    if (code != null && code == 200) {
                        // The displayed number, phoneNumber and the stored login change only after
                        // the server confirms the code, and only when a verify dialog exists.
                        if (verifyOTPDialogBuilder != null) {
                            verifyOTPDialogBuilder?.dismiss()
                            binding.etPhoneNumber.setText(newPhoneNumber)
                            phoneNumber = newPhoneNumber
                            if(ModelPreferencesManager.loginResponse!=null) {
                                val savedLoginResponse = ModelPreferencesManager.loginResponse
                                savedLoginResponse?.body?.customer?.mobileNumber = binding.etPhoneNumber.text.toString()
                                if (savedLoginResponse != null) {
                                    ModelPreferencesManager.putLoginResponse(savedLoginResponse)
                                }
                            }
                        }
                        sendOTPDialogBuilder?.dismiss()
                        toast(verifyOTPRes.message.toString())
                    } else {
                        toast(verifyOTPRes.message.toString())

                    }
                }catch (e:Exception){
                    toast(getString(R.string.server_error))
                }
            }else if(url ==profilePicUpdateUrl){
                // This branch has no inner catch, so a failed cast falls to the outer catch and
                // shows the generic server error.
                val profilePicUpdateRes = response as ProfilePicUpdateResponse
                val code = profilePicUpdateRes.code
                if (code != null && code == 200) {
                    toast(profilePicUpdateRes.message.toString())
                } else {
                    toast(profilePicUpdateRes.message.toString())

                }
            }
        } catch (e:Exception){
            toast(getString(R.string.server_error))
        }
    }
    /**
     * A failed request leaves the form as it was, and nothing is shown from here.
     */
    override fun failure(message: String, url: String) {

    }

    override fun error(error: String) {

    }

    /**
     * Called by the nationality and state listeners so that the next lists default to their first
     * entry instead of the location loaded from the server.
     */
    private fun resetLocation(){
        this.personalInfoNationality = null
        this.personalInfoState = null
        this.personalInfoCity = null
    }

    /**
     * Upload progress arrives here and is not shown.
     */
    override fun onProgressUpdate(percentage: Int) {

    }


    /**
     * Hides Resend and counts 30 seconds down in whole seconds; with 29400 ms left it shows "29".
     * When the count ends, it is hidden and Resend returns. Any running countdown is cancelled
     * first, so a resend does not leave two timers writing to the dialog.
     */
    private fun startTimer(v: DialogVerifyOtpBinding) {

        v.otpTextLayout.weightSum = 1f
        v.otpTimer.visible()
        v.btnResendOtp.invisible()
        if (countDownTimer != null) {
            countDownTimer?.cancel()
        }
        countDownTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                v.otpTimer.text = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                v.otpTimer.gone()
                v.btnResendOtp.visible()
            }
        }.start()
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    private fun getImageFromGallery() {
        //Create an Intent with action as ACTION_PICK
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Launching the Intent
        startActivityForResult(intent, 3)
    }

    /**
     * Any OK result with data is taken as a picked image, whatever the request code. The picture
     * is shown at once and then uploaded, and a cancelled pick changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            selectedImage = data.data
            binding.ivProfilePic.setImageURI(selectedImage)
            val options: RequestOptions = RequestOptions()
                .error(R.drawable.ic_profile)
                .placeholder(R.drawable.ic_profile)

            Glide.with(this).load(selectedImage)
                .apply(options)
                .circleCrop().into(binding.ivProfilePic)
            callProfilePicUpdateApi()
        }
    }
    /**
     * Copies the picked content into a file in cacheDir, then uploads it as the profile_img
     * multipart part through UploadRequestBody, which reports progress to this activity.
     */
    private fun callProfilePicUpdateApi(){

        if (selectedImage == null) {
            toast("File Not Selected")
            return
        }
        val profilePicUpdateRetrofit = APIClient.getClient()!!.create(ApiInterface::class.java)
        // If no descriptor comes back, the upload stops without a message.
        val parcelFileDescriptor = contentResolver.openFileDescriptor(selectedImage!!, "r", null) ?: return

        // Only the last path segment of the provider's display name is kept, and it is placed
        // directly in cacheDir.
        val file  = File(cacheDir, File(contentResolver.getFileName(selectedImage!!)).name)
        // The canonical parent must be cacheDir itself. A name such as ".." resolves to cacheDir's
        // parent, so that case closes the descriptor and stops with an error toast.
        if (file.canonicalFile.parentFile != cacheDir.canonicalFile) {
            parcelFileDescriptor.close()
            toast(getString(R.string.server_error))
            return
        }
        val inputStream = FileInputStream(parcelFileDescriptor.fileDescriptor)
        val outputStream = FileOutputStream(file)
        // UploadRequestBody is built from this copied file, so the copy must finish before the
        // request is made.
        inputStream.use { outputStream.use { inputStream.copyTo(outputStream) } }
        parcelFileDescriptor.close()
        val body = UploadRequestBody(file,"image",this)
            val profilePicUpdateCall = profilePicUpdateRetrofit.profilePicUpdateApi(

            authToken,
            MultipartBody.Part.createFormData(
                "profile_img",
                file.name,
                body
            )

        )
            // Set before the call is enqueued so that success() can recognise the upload reply.
            profilePicUpdateUrl = profilePicUpdateCall.request().toString()
        ApiRepo.callRetrofit(
            profilePicUpdateCall, this,
            profilePicUpdateUrl,
            this,
            binding.progressBar.progressBar, this
        )
    }

}
