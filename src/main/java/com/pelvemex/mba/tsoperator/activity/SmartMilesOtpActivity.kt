/*
 * Lets a customer move smart mile points to another mobile number through a two-step OTP exchange.
 * onCreate reads the saved login token and the point record passed in the intent. One button does
 * two jobs: it first requests an OTP for the entered number, and after the server answers with no
 * error code its label changes to approve, so the next press sends the OTP, the returned secret
 * key and the same number for verification. Both requests go through ApiRepo.callRetrofit, which
 * reports back through success, error or failure, and success tells the two calls apart by the
 * request string stored when each call was built. A one-minute countdown hides the resend link
 * while an OTP is fresh, and either button on the final dialog closes the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.databinding.ActivitySmartMilesOtpBinding
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.request.SendOTPToTransferSmartMileRequest
import com.pelvemex.mba.tsoperator.pojo.send_otp_to_transfer_smart_mile.response.SendOTPToTransferSmartMileResponse
import com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.request.VerifyOtpAndTransferPointsRequest
import com.pelvemex.mba.tsoperator.pojo.verify_otp_and_transfer_points.response.VerifyOTPAndTransferPointsResponse
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.android.material.textfield.TextInputEditText
import java.util.concurrent.TimeUnit

/**
 * The activity is its own API callback, click listener and dialog listener, so the same instance
 * is passed to ApiRepo and DialogUtils.
 */
class SmartMilesOtpActivity : AppCompatActivity() , ApiListener, View.OnClickListener, AlertDialogListener {

    private lateinit var binding:ActivitySmartMilesOtpBinding
    private val TAG = "SmartMilesOtpActivity"


    private lateinit var smartMilePointsTextView:TextView
    private lateinit var otpDetailsLayout:LinearLayout
    private lateinit var userMobileNumber:TextView
    private lateinit var etPhoneNumber: TextInputEditText
    private lateinit var sendOTP:Button
    private lateinit var etOtp:TextInputEditText
    private lateinit var resendOtp:TextView
    private lateinit var otpTimer:TextView
    private lateinit var cancel:Button

    /**
     * Held so okClick and cancelClick can dismiss the result dialog before finishing.
     */
    private var alertDialog: AlertDialog? = null


    /**
     * Only one timer lives at a time, because startTimer cancels this one before replacing it.
     */
    private var countDownTimer: CountDownTimer? = null



    private var authToken = ""
    private var id = 0
    private var smartMilePoints = 0.0
    /**
     * Empty until the first send call is built, so no response can match it before then.
     */
    private var sendOTPToTransferSmartMilesURL = ""
    private var verifyOtpAndTransferPointsURL = ""
    /**
     * Captured when an OTP is requested, and reused by the verify request, so editing the number
     * field after sending does not change the number that is verified.
     */
    private var mobileNumber = ""
    /**
     * Filled only by a successful send-OTP response, and stays empty if approve is somehow pressed
     * before that.
     */
    private var secretKey = ""
    private var OTP = ""
    private var customerMobileNumber = ""



    /**
     * getPref runs before any request so that authToken is set, and getIntentData supplies the id
     * that both requests carry.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySmartMilesOtpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.tvBack.text = getString(R.string.smartMilesOtpVerification)
        getPref()
        smartMilePointsTextView = binding.smartMilePointsTextView
        otpDetailsLayout = binding.otpDetailsLayout
        userMobileNumber = binding.userMobileNumber
        etPhoneNumber = binding.etPhoneNumber
        sendOTP = binding.sendOTP
        etOtp = binding.etOtp
        resendOtp = binding.resendOtp
        otpTimer = binding.otpTimer
        cancel = binding.cancel
        getIntentData()
        clickListener()
        setColorTheme()
    }


    private fun clickListener() {
        binding.toolbar.btnBack.setOnClickListener(this)
        resendOtp.setOnClickListener(this)
        sendOTP.setOnClickListener(this)
        cancel.setOnClickListener(this)
    }

    /**
     * The sendOTP button acts as a small state machine whose only state marker is its own label
     * text.
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.resendOtp -> {
                mobileNumber = "${etPhoneNumber.text}"
                if(isNetworkAvailable()) {
                    callSendOTPToTransferSmartMileApi()
                    // The timer starts as soon as the call is queued, whatever the server later
                    // answers.
                    startTimer()
                }
                else noNetworkToast()
            }
            R.id.sendOTP -> {
                // The label changes to approve only in success, so a failed send leaves the button
                // able to request again.
                if(sendOTP.text != getString(R.string.approve)) {
                    mobileNumber = "${etPhoneNumber.text}"
                    if (isNetworkAvailable()) {
                        callSendOTPToTransferSmartMileApi()
                        startTimer()
                    } else noNetworkToast()
                }
                else {
                    if(isNetworkAvailable()) callVerifyOtpAndTransferPointsApi()
                    else noNetworkToast()
                }
            }
            R.id.cancel -> onBackPressed()
        }
    }

    /**
     * Each response is routed by comparing its url with the stored request strings, ignoring case.
     * A wrong cast or a missing view lands in the catch and shows a generic message.
     */
    override fun success(url: String, response: Any) {
        try {
            Log.d(TAG, "success: $response")
            if(url.equals(sendOTPToTransferSmartMilesURL, ignoreCase = true)) {
                val responseSmartMilePoint = response as SendOTPToTransferSmartMileResponse
                // A null code means the OTP was sent. Any code shows the server message and leaves
                // the button label as it was.
                if(responseSmartMilePoint.code == null) {
                    secretKey = "${responseSmartMilePoint.secretKey}"
                    sendOTP.text = getString(R.string.approve)
                    otpDetailsLayout.visible()
                }
                else {
                    toast("${responseSmartMilePoint.message}")
                }
            }
            else if(url.equals(verifyOtpAndTransferPointsURL, ignoreCase = true)) {
                val responseOTPVerify = response as VerifyOTPAndTransferPointsResponse
                alertDialog = DialogUtils.smartMilesOTPDialog(
                    this,
                    "",
                    "${responseOTPVerify.message}",
                    getString(R.string.ok),
                    this
                )
            }
        }
        catch (exception: Exception) {
            toast(getString(R.string.something_went_wrong))
            Log.d(TAG, "Exception : $exception")
        }
    }

    /**
     * Errors and failures only toast and log. The button label and the running timer are left
     * unchanged.
     */
    override fun error(error: String) {
        toast(error)
        Log.d(TAG, error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
        Log.d(TAG, message)
    }

    private fun getPref() {
        val loginResponse = ModelPreferencesManager.loginResponse
        // String templates turn a missing value into the text "null", so authToken is never null
        // but may be that word.
        authToken = "${loginResponse?.body?.customer?.authenticationToken}"
        customerMobileNumber = "${loginResponse?.body?.customer?.mobileNumber}"
    }

    private fun getIntentData() {
        // With no extras, id is 0 and the points are 0.0. For example, 120.0 points display as
        // "120.0" followed by the points string.
        id = intent.getIntExtra("id", 0)
        smartMilePoints = intent.getDoubleExtra("points", 0.0)
        smartMilePointsTextView.text = "$smartMilePoints ${getString(R.string.points)}"
    }

    private fun callSendOTPToTransferSmartMileApi() {
        val sendOTPToTransferSmartMileRequest = SendOTPToTransferSmartMileRequest(id, mobileNumber)

        val apiInterface: ApiInterface =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        val smartMilesPointCall = apiInterface.sendOTPToTransferSmartMileApi(
            authToken,
            sendOTPToTransferSmartMileRequest
        )

        // The request's string form is kept as the key that success compares the incoming url
        // against.
        sendOTPToTransferSmartMilesURL = smartMilesPointCall.request().toString()
        Log.d(TAG, "smartMilesPointCall: smartMilesPointURL $sendOTPToTransferSmartMilesURL " + sendOTPToTransferSmartMileRequest)


        ApiRepo.callRetrofit(
            smartMilesPointCall,
            this,
            sendOTPToTransferSmartMilesURL,
            this,
            binding.progressBar.progressBar,
            this
        )
    }

    /**
     * Shows the countdown in place of the resend link, and the link returns only when onFinish
     * runs.
     */
    private fun startTimer() {
        otpTimer.visible()
        resendOtp.gone()
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 45000 ms left becomes 00:45, and the first tick near 60000 ms shows
                // 01:00 or 00:59 depending on timing.
                val timeLeft = String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                )
                otpTimer.text = timeLeft
            }

            override fun onFinish() {
                otpTimer.text = "00:00"
                otpTimer.gone()
                resendOtp.visible()
            }
        }.start()
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * The OTP is read from its field at the moment approve is pressed. It is sent with the stored
     * secret key and the number captured at send time.
     */
    private fun callVerifyOtpAndTransferPointsApi() {
        try {
            OTP = "${etOtp.text}"

            val apiInterface: ApiInterface =
                APIClient.getClient()!!.create(ApiInterface::class.java)

            val verifyOtpAndTransferPointsRequest = VerifyOtpAndTransferPointsRequest(
                id, OTP, secretKey, mobileNumber
            )

            val verifyOtpAndTransferPointsCall = apiInterface.verifyOTPAndTransferPointsApi(
                authToken,
                verifyOtpAndTransferPointsRequest
            )
            verifyOtpAndTransferPointsURL = verifyOtpAndTransferPointsCall.request().toString()
            Log.d(TAG, "verifyOtpAndTransferPointsCall: verifyOtpAndTransferPointsURL $verifyOtpAndTransferPointsURL")

            ApiRepo.callRetrofit(
                verifyOtpAndTransferPointsCall,
                this,
                verifyOtpAndTransferPointsURL,
                this,
                binding.progressBar.progressBar,
                this
            )
        }
        catch (e: java.lang.Exception) {
            // Any exception while building the call is shown to the user through its raw message.
            toast("${e.message}")
            Log.d(TAG, "callVerifyOtpAndTransferPointsApi: Exception: " + e.message)
        }
    }

    /**
     * The button is recoloured only when a saved colour response exists. Otherwise the layout's
     * own colours stay.
     */
    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.appColorResponse
        if (appColorResponse != null) {
            val iconsButtonColor = appColorResponse.iconsAndButtonsColor
            changeColorCode(iconsButtonColor, sendOTP, 11, appColorResponse.textTitleColor)
        }
    }

    /**
     * OK and cancel behave the same way: both close the dialog and end the activity, whatever the
     * verify message said.
     */
    override fun okClick() {
        alertDialog?.cancel()
        finish()
    }

    override fun cancelClick() {
        alertDialog?.cancel()
        finish()
    }
}
