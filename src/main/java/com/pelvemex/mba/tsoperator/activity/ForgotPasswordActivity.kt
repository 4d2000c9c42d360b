/*
 * Drives the password recovery screen. The user enters a mobile number or an email, and a
 * forgot-password request is sent. For mobile numbers the screen then switches to an OTP and
 * new-password form, which submits a reset request. Both network calls go through
 * ApiRepo.callRetrofit with this activity as the ApiListener, and success tells the two replies
 * apart by comparing the passed url with the request strings saved when each call was built. The
 * OTP key from the first reply and the identifier typed then are kept in fields for the reset
 * request, so generating the OTP must come before submitting the reset.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.databinding.ActivityForgotPasswordBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ForgotPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.ResetPasswordModel
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.ForgotPasswordRequest
import com.pelvemex.mba.tsoperator.pojo.forgot_password.forgot_password_request.User
import com.pelvemex.mba.tsoperator.pojo.reset_password.reset_password_request.ResetPasswordRequest
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.isEmailValid
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.bumptech.glide.Glide

import retrofit2.Call

/**
 * Handles its own clicks and API callbacks, so every button goes through onClick and every reply
 * goes through success, error or failure below.
 */
class ForgotPasswordActivity : AppCompatActivity(),View.OnClickListener, ApiListener {
    private lateinit var binding: ActivityForgotPasswordBinding
    private val TAG = "ForgotPasswordActivity"
    /**
     * Key taken from the forgot-password reply body and sent back as the reset request's key; it
     * is cleared when reset is submitted with no identifier.
     */
    private var otpKey = ""
    /**
     * Holds the string form of the forgot-password request, set just before the call is queued;
     * success matches the reply's url against it.
     */
    private lateinit var forgotPasswordUrl :String
    private lateinit var resetPasswordUrl :String
    /**
     * Fixed routing values copied into every reset request.
     */
    private var action = "reset_password_with_mobile_number"
    private var controller = "api2"
    private var format = "json"
    /**
     * Identifier typed when the OTP was requested. The reset request reuses it as the mobile
     * number instead of reading the field again, so edits made after generating the OTP are
     * ignored.
     */
    private lateinit var emailOrMobile : String
    /**
     * True when the last identifier had no letters and was treated as a mobile number. It decides
     * which User field is filled and whether a successful reply opens the OTP form or a dialog.
     */
    private var resetWithOtp = false

    /**
     * Applies the stored color theme to the toolbar, links and buttons; when no color response is
     * saved it does nothing and the layout keeps its own colors.
     */
    fun setColorTheme(){
        //Set NavBarColor
        val appColorCodes = ModelPreferencesManager.appColorResponse
        if(appColorCodes != null){
            val navBgColor = appColorCodes.navBgColor
            changeColorCode(navBgColor, binding.toolbar.toolbar, 3, appColorCodes.textTitleColor)

            val iconFieldHeaderColor = Color.parseColor(appColorCodes.textFieldPlaceholderColor)
            // The back arrow is tinted with the placeholder color so it matches the back label
            // next to it.
            binding.toolbar.toolbarImageBack.setColorFilter(iconFieldHeaderColor, PorterDuff.Mode.SRC_IN)
            val appColorCode = appColorCodes.textFieldPlaceholderColor
            changeColorCode(appColorCode, binding.toolbar.tvBack, 0, appColorCodes.textFieldPlaceholderColor)

            changeColorCode(appColorCodes.iconsAndButtonsColor, binding.tvHavingAccount, 0, appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor, binding.textSignup, 0, appColorCodes.textTitleColor)

            changeColorCode(appColorCodes.iconsAndButtonsColor, binding.btnLogin, 11, appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.textTitleColor, binding.btnLoginWithOtp, 11, appColorCodes.iconsAndButtonsColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor, binding.btnGenerateOtp, 11, appColorCodes.textTitleColor)
            changeColorCode(appColorCodes.iconsAndButtonsColor, binding.btnResetSubmit, 11, appColorCodes.textTitleColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // Both steps read views from binding, so they must stay after it is inflated and set as
        // the content view.
        init()
        setColorTheme()
    }

    private fun init() {
        binding.toolbar.tvBack.text = getString(R.string.forgotPassword_)
        clickListener()

        // A logo URL from AppData is used when present; otherwise the bundled big logo is shown.
        if(!AppData.mobileLoginPageLogoURL.isNullOrEmpty())
            Glide.with(this).load(AppData.mobileLoginPageLogoURL).into(binding.imgLogo)
        else
            Glide.with(this).load(AppData.bigLogo).into(binding.imgLogo)
    }

    /**
     * Every listener is this activity, so onClick dispatches by view id.
     */
    private fun clickListener() {
        binding.toolbar.btnBack.setOnClickListener(this)
        binding.btnGenerateOtp.setOnClickListener(this)
        binding.btnResetSubmit.setOnClickListener(this)
        binding.btnLoginWithOtp.setOnClickListener(this)
        binding.tvHavingAccount.setOnClickListener(this)
        binding.tvSignUp.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val alphaFilter = "[a-zA-Z]".toRegex()

        when(v?.id){
            R.id.btn_back ->{
                onBackPressed()
            }
            R.id.btnGenerateOtp ->{
                emailOrMobile = binding.etEmailMobile.text.toString()

                if(emailOrMobile.isEmpty())
                    toast(this, resources.getString(R.string.pleaseEnterMobileEmail))
                else{
                    if(!alphaFilter.containsMatchIn(emailOrMobile)){
                        resetWithOtp = true
                        // A mobile number shorter than AppData.phoneNumCount is rejected
                        // before any request; with a count of 10, the input 98765 fails and stops
                        // here.
                        if(emailOrMobile.length < AppData.phoneNumCount) {
                            toast(
                                this,
                                resources.getString(R.string.pleaseEnter) + " " + AppData.phoneNumCount + " " + resources.getString(
                                    R.string.digitMobileNumber
                                )
                            )
                            return
                        }
                    }else{
                        resetWithOtp = false
                        // Email input must pass isEmailValid; an invalid one returns without
                        // calling the API.
                        if(!emailOrMobile.isEmailValid()){
                            toast(this, resources.getString(R.string.enterValidEmail))
                            return
                        }
                    }

                    // Reached only after validation passes; forgotPasswordApi reads the
                    // emailOrMobile and resetWithOtp values set above.
                    if(isNetworkAvailable())
                        forgotPasswordApi()
                    else
                        noNetworkToast()
                }
            }
            R.id.btnLoginWithOtp->{
                binding.apply {
                    // Flips between mobile and email labels and length limits and sets resetWithOtp
                    // to the new mode. The Generate OTP handler later recomputes resetWithOtp from
                    // the typed text, so this toggle changes the hint, button text and limit but not
                    // the request actually sent.
                    resetWithOtp = if(resetWithOtp){
                        btnLoginWithOtp.text = resources.getString(R.string.loginWithOtp)
                        txtInputMobile.hint = resources.getString(R.string.email_id)
                        etEmailMobile.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
                        false
                    }else{
                        btnLoginWithOtp.text = resources.getString(R.string.loginWithUsername)
                        txtInputMobile.hint = resources.getString(R.string.mobileNumber)
                        etEmailMobile.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                        true
                    }
                }
            }
            R.id.btnResetSubmit->{
                // Checks run in order and only the first failing one is reported. A user with an
                // empty OTP and mismatched passwords sees only the OTP message.
                when {
                    emailOrMobile.isEmpty() -> {
                        otpKey = ""
                        toast(this, resources.getString(R.string.pleaseEnterMobileEmail)) }
                    binding.etOtp.text!!.isEmpty() -> {
                        toast(this, resources.getString(R.string.pleaseEnterOtp))
                    }
                    binding.etPassword.text!!.isEmpty() -> {
                        toast(this, resources.getString(R.string.pleaseEnterNewPassword))
                    }
                    // Passwords need at least 8 characters: abcd1234 passes, while abc1234, with
                    // 7, is rejected.
                    binding.etPassword.text.toString().length < 8 -> {
                        toast(this, resources.getString(R.string.passwordLength8Characters))
                    }
                    binding.etConfirmPassword.text!!.isEmpty() -> {
                        toast(this, resources.getString(R.string.pleaseEnterConfirmPassword))
                    }
                    binding.etPassword.text.toString() != binding.etConfirmPassword.text.toString() -> {
                        toast(this, resources.getString(R.string.passwordConfirmMismatch))
                    }
                    else -> {
                        // The request combines the key from the forgot-password reply, the form
                        // values and the identifier kept from OTP generation.
                        val resetPasswordRequest = ResetPasswordRequest()
                        resetPasswordRequest.key = otpKey
                        resetPasswordRequest.newPassword = binding.etPassword.text.toString()
                        resetPasswordRequest.confirmPassword = binding.etConfirmPassword.text.toString()
                        resetPasswordRequest.newOtp = binding.etOtp.text.toString()
                        resetPasswordRequest.mobileNumber = emailOrMobile
                        resetPasswordRequest.action = action
                        resetPasswordRequest.controller = controller
                        resetPasswordRequest.format = format
                        if (isNetworkAvailable()) resetPasswordApi(
                            resetPasswordRequest
                        )
                        else noNetworkToast()
                    }
                }
            }
            R.id.tv_having_account ->{
                // Both links replace this screen: the target activity starts and this one
                // finishes, so back does not return here.
                intent = Intent(this@ForgotPasswordActivity,MainActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.tvSignUp ->{
                intent = Intent(this@ForgotPasswordActivity,SignupActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * The request's string form is saved before the call is queued so that success can recognise
     * this reply.
     */
    private fun resetPasswordApi(resetPasswordRequest: ResetPasswordRequest) {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val resetPasswordCall: Call<ResetPasswordModel> = apiInterface.resetPassword(resetPasswordRequest)
        resetPasswordUrl = resetPasswordCall.request().toString()
        Log.d(TAG, "resetPasswordCall: resetPasswordUrl $resetPasswordUrl")
        ApiRepo.callRetrofit(resetPasswordCall, this, resetPasswordUrl, this, binding.progressBar.progressBar, this)
    }

    private fun forgotPasswordApi() {
        val apiInterface: ApiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val forgotPasswordRequest = ForgotPasswordRequest()
        val user = User()
        // Sends the identifier either as the user's mobile number or as the email, never both,
        // depending on resetWithOtp.
        if(resetWithOtp)
            user.mobileNumber = emailOrMobile
        else
            user.email = emailOrMobile

        forgotPasswordRequest.user = user
        val forgotPasswordCall: Call<ForgotPasswordModel> = apiInterface.forgotPassword(forgotPasswordRequest)
        forgotPasswordUrl = forgotPasswordCall.request().toString()
        Log.d(TAG, "forgotPasswordCall: forgotPasswordUrl $forgotPasswordUrl")
        ApiRepo.callRetrofit(forgotPasswordCall, this, forgotPasswordUrl, this, binding.progressBar.progressBar, this)
    }

    /**
     * Routes a reply by comparing url with the stored request strings, then casts the response to
     * the model type of the matching call.
     */
    override fun success(url: String, response: Any) {
        if(url == forgotPasswordUrl){
            val forgotPasswordModel = response as ForgotPasswordModel
            // Only code 200 counts as success; any other code shows the server messages and
            // returns the user to the identifier form.
            if(forgotPasswordModel.code == "200"){
                // A 200 reply is expected to carry a body; its key becomes otpKey for the reset
                // request.
                otpKey = forgotPasswordModel.body!!.key.toString()
                // For mobile numbers, a non-empty key swaps in the OTP and password form; an empty
                // key keeps the identifier form so the user can request again.
                if(resetWithOtp) {
                    if (otpKey.isNotEmpty()) {
                        binding.apply {
                            mainLayout.gone()
                            layoutResetPassword.visible()
                            btnGenerateOtp.gone()
                        }
                    } else {
                        binding.apply {
                            mainLayout.visible()
                            layoutResetPassword.gone()
                            btnGenerateOtp.visible()
                        }
                    }
                }else{
                    // Email requests get no OTP form; a dialog confirms instead, and its OK button
                    // opens MainActivity and closes this screen.
                    val alertDialog = AlertDialog.Builder(this)
                    //set title
                    alertDialog.setTitle(resources.getString(R.string.success))
                    alertDialog.setMessage(resources.getString(R.string.passwordResetInstructionSent))
                    alertDialog.setPositiveButton(
                        resources.getString(R.string.ok)
                    ) { dialog, which ->
                        intent = Intent(this@ForgotPasswordActivity,MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }

                    val alert = alertDialog.create()
                    // The dialog is not cancelable, so OK is the only way out of it.
                    alert.setCancelable(false)
                    alert.show()
                }
            }else{
                try {
                    forgotPasswordModel.message?.let { toast(this, it) }
                    forgotPasswordModel.body?.message?.let { toast(this, it) }
                    binding.apply {
                        mainLayout.visible()
                        layoutResetPassword.gone()
                        btnGenerateOtp.visible()
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "exceptionMsg ${e.message}")
                }

            }
        }else if(url == resetPasswordUrl){
            try {
                var body = ""
                val resetPasswordModel = response as ResetPasswordModel
                val statusCode = resetPasswordModel.code
                // The body stays empty when the reply has none, so in that case only the status
                // code can signal success.
                if(resetPasswordModel.body != null)
                    body = resetPasswordModel.body!!

                Log.d(TAG, "statusCode $statusCode body $body")
                // Either a 200 code or a body of Password Changed is treated as success; any other
                // reply produces no message here.
                if(statusCode == "200" || body == "Password Changed"){
                    toast(this, resources.getString(R.string.passwordChangedSuccess))
                    intent = Intent(this@ForgotPasswordActivity,MainActivity::class.java)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg ${e.message}")
            }
        }
    }

    /**
     * API-level errors are shown as a toast, and the screen stays as it is.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    /**
     * Failed requests show the message only; the url is not used, so neither call's state changes.
     */
    override fun failure(message: String, url: String) {
        toast(this, message)
    }
}
