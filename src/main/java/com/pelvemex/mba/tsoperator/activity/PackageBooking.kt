/*
 * Collects a hire-package enquiry behind a math captcha and posts it as JSON to the booking
 * endpoint. The enquiry covers passenger details, route, seat count, vehicle type and remarks.
 * onCreate inflates the binding, then init reads the launching intent's flags to pick the title,
 * label and packageId. It then themes the views from the saved colours and loads the auth token
 * from the stored login. A tap on submit with a correct captcha answer runs packageSubmit, which
 * hands the Retrofit call to ApiRepo with this activity as listener. The reply comes back to
 * success, which matches it by the request string saved in packageSubmitUrl and closes the screen
 * only when the server confirms the posting.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.ui.home.HomeFragment
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.databinding.ActivityPackageBookingBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.packageBooking.BuscartourpackagesModel
import com.pelvemex.mba.tsoperator.pojo.packageBooking.PackageBookingSuccess
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.captcha.MathCaptcha
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Retrofit

class PackageBooking : AppCompatActivity(), View.OnClickListener, ApiListener {
    private val TAG: String = PackageBooking::class.java.simpleName
    private var authToken: String = ""
    private var spamEncodeAnswer: String = ""
    /**
     * Each flag stays false unless the launching intent carries the matching extra, and init
     * decides the package kind from these flags.
     */
    private var packagehire: Boolean = false
    private var bushirepackage: Boolean = false
    private var carhirepackage: Boolean = false
    private lateinit var mathCaptcha: MathCaptcha
    private lateinit var binding: ActivityPackageBookingBinding
    /**
     * Sent as package_type: 1 for the bus flag, 2 for the car flag, and 4 when neither is set.
     */
    private var packageId: Int = 0
    /**
     * Holds the request string of the latest submit call, which success compares against the
     * incoming url to recognise the booking reply.
     */
    private lateinit var packageSubmitUrl: String
    private lateinit var packageFormVerificationUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPackageBookingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        setColorTheme()
        // Kotlin's toString on a nullable value gives the text "null", so a missing link in this
        // chain leaves authToken as that text rather than empty.
        if (ModelPreferencesManager.loginResponse != null) {
            authToken = ModelPreferencesManager.loginResponse
                ?.body
                ?.customer
                ?.authenticationToken
                .toString()

        }
    }

    fun setColorTheme() {
        val appColorResponse = ModelPreferencesManager.appColorResponse

        // With no saved palette the whole block is skipped and the views keep their layout
        // colours.
        if (appColorResponse != null) {
            var colorCode = appColorResponse.navBgColor
            changeColorCode(colorCode, binding.toolbar.toolbar, 3, appColorResponse.textTitleColor)
            colorCode = appColorResponse.textFieldPlaceholderColor
            changeColorCode(colorCode, binding.toolbar.tvBack, 0,
                appColorResponse.textFieldPlaceholderColor)

            // SRC_IN keeps the icon's shape and alpha but paints it entirely in the placeholder
            // colour; parseColor throws on a string it cannot read.
            val backButtonColor = Color.parseColor(appColorResponse.textFieldPlaceholderColor)
            binding.toolbar.toolbarImageBack.setColorFilter(backButtonColor, PorterDuff.Mode.SRC_IN)

            colorCode = appColorResponse.iconsAndButtonsColor
            // Submit and cancel use the same two colours swapped: submit takes the button colour
            // with title-coloured text, and cancel takes the reverse.
            changeColorCode(colorCode, binding.packaeSubmit, 11,
                appColorResponse.textTitleColor)

            colorCode = appColorResponse.textTitleColor
            changeColorCode(colorCode, binding.btnCancel, 11,
                appColorResponse.iconsAndButtonsColor)
        }
    }

    private fun init() {
        if (intent.hasExtra(getString(R.string.bushirepackage))) {
            bushirepackage = intent.getBooleanExtra(getString(R.string.bushirepackage), false)
        }
        if (intent.hasExtra(getString(R.string.carhirepackage))) {
            carhirepackage = intent.getBooleanExtra(getString(R.string.carhirepackage), false)
        }
        if (intent.hasExtra(getString(R.string.packagehire))) {
            packagehire = intent.getBooleanExtra(getString(R.string.packagehire), false)
        }

        // Bus is tested before car, so if both flags are true the bus branch wins. If neither is
        // set, the packagehire branch runs whatever that flag holds.
        if (bushirepackage) {
            binding.toolbar.tvBack.text = getString(R.string.bushirepackage)
            packageId = 1
            binding.textBustype.text = "Bus Type"
        } else if (carhirepackage) {
            binding.toolbar.tvBack.text = getString(R.string.carhirepackage)
            binding.textBustype.text = "Car Type"
            packageId = 2
        } else {
            binding.toolbar.tvBack.text = getString(R.string.packagehire)
            packageId = 4
            binding.textBustype.text = "Bus Type"
        }
        // The captcha is built before the listeners are attached, so mathCaptcha is initialised
        // before any submit tap can call checkAnswer.
        captchaGenerate()
        clickListener()

        // The same BusTypes list fills the spinner whether the label reads bus type or car type.
        val busTypes = resources.getStringArray(R.array.BusTypes)

        val spinnerAdapter =
            ArrayAdapter(
                this@PackageBooking,
                R.layout.spinner_layout,
                busTypes
            )
        binding.spinnerBustype.adapter = spinnerAdapter

        // Being offline only triggers a warning toast; the form still opens and submit is not
        // blocked.
        if (!isNetworkAvailable()) {
            noNetworkToast()
        }
    }


    /**
     * this method is used to generate the math captcha
     */
    private fun captchaGenerate() {
        // Each call replaces the previous captcha, so an answer to the old image no longer passes.
        mathCaptcha = MathCaptcha(600, 150, MathCaptcha.MathOptions.PLUS_MINUS)
        binding.ivMathCaptcha.setImageBitmap(mathCaptcha.image)
    }

    private fun packageFormVerificationApi() {
        // The non-null assertion throws if APIClient returns no client.
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiService: ApiInterface = retrofit.create(ApiInterface::class.java)
        val call: Call<BuscartourpackagesModel> = apiService.getpackageFormVerification(authToken)
        packageFormVerificationUrl = (call.request().toString())
        Log.d(TAG,
            "packageFormVerificationCall: packageFormVerificationUrl $packageFormVerificationUrl")
        ApiRepo.callRetrofit(call, this, packageFormVerificationUrl, this,
            binding.progressBar, this)
    }

    private fun clickListener() {
        binding.toolbar.btnBack.setOnClickListener(this)
        binding.packaeSubmit.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)
        binding.refreshBtn.setOnClickListener(this)
    }

    private fun packageSubmit() {
        val retrofit: Retrofit = APIClient.getClient()!!
        val apiService: ApiInterface = retrofit.create(ApiInterface::class.java)

        val jsonObject = JSONObject()
        // 1 for any selection other than AC, 0 for AC
        val busType = if (!binding.spinnerBustype.selectedItem.toString().equals(getString(R.string.ac))) 1 else 0
        jsonObject.put("passenger_name", binding.etPackName.text.toString())
        jsonObject.put("mobile_number", binding.etPackPhone.text.toString())
        jsonObject.put("email", binding.etPackEmail.text.toString())
        jsonObject.put("package_type", packageId)
        jsonObject.put("from", binding.etPackFrom.text.toString())
        jsonObject.put("to", binding.etPackTo.text.toString())
        // The seat count is sent as the typed text without parsing, so an empty field goes out as
        // an empty string.
        jsonObject.put("no_of_seats", binding.etPackseat.text.toString())
        jsonObject.put("bus_type", busType)
        jsonObject.put("remarks", binding.etPackspcrqst.text.toString())
        var stringObject = "passenger_name => " + binding.etPackName.text + " " +
                "mobile_number=>" + binding.etPackPhone.text + " email" + binding.etPackEmail.text

        val body: RequestBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), jsonObject.toString())

        val call: Call<PackageBookingSuccess> = apiService.package_booking(authToken, body)
        // The request string names the method and URL, so every submit yields the same key and
        // success can recognise the reply.
        packageSubmitUrl = (call.request().toString())
        Log.d(TAG, "packageSubmitCall: packageSubmitUrl $packageSubmitUrl $stringObject")

        // ApiRepo receives the progress bar and this listener, and the result arrives later in
        // success, error or failure.
        ApiRepo.callRetrofit(call, this, packageSubmitUrl, this,
            binding.progressBar, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }

            R.id.btn_cancel -> {
                onBackPressed()
            }

            R.id.packaeSubmit -> {

                // The typed answer is trimmed first. A wrong answer marks the field with an error
                // and draws a new captcha, so the retry is against a fresh question.
                if (!mathCaptcha.checkAnswer(binding.verificationAnsw.text.toString().trim())
                ) {
                    binding.verificationAnsw.error =
                        getString(R.string.captchaDoesNotMatch)
                    captchaGenerate()
                } else {
                    packageSubmit()
                }
            }

            R.id.refreshBtn -> {
                captchaGenerate()
            }
        }
    }

    /**
     * Only replies whose url equals packageSubmitUrl are handled; any other url falls through the
     * when and does nothing. An exception thrown here, such as from the cast, is logged and the
     * screen stays open.
     */
    override fun success(url: String, response: Any) {
        try {
            when {
                url.equals(packageSubmitUrl, ignoreCase = true) -> {
                    val responsePkg: PackageBookingSuccess =
                        response as PackageBookingSuccess

                    when {
                        // For example, code 200 with a message containing "Thank you for posting"
                        // shows the message and finishes. Code 200 with any other message, or any
                        // other code, shows the message and stays on the form.
                        responsePkg.code != null && responsePkg.code == 200 -> {
                            val pkgBooked =
                                responsePkg.message!!.contains("Thank you for posting")
                            if (pkgBooked) {
                                toast("${responsePkg.message}")
                                finish()
                            } else {
                                toast("${responsePkg.message}")
                                if (!isNetworkAvailable()) {
                                    noNetworkToast()
                                }
                            }
                        }

                        else -> {
                            toast("${responsePkg.message}")
                            if (!isNetworkAvailable()) {
                                noNetworkToast()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d(HomeFragment.TAG, "exceptionMsg ${e.message}")
        }
    }

    /**
     * Errors reported by ApiRepo are only shown as a toast; the form and captcha stay as they
     * were.
     */
    override fun error(error: String) {
        toast(error)
    }

    /**
     * Failures are only toasted, so the user can correct the form and submit again.
     */
    override fun failure(message: String, url: String) {
        toast(message)
    }
}
