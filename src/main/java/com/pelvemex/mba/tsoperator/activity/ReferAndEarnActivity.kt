/*
 * Shows the logged-in customer's referral code and reward details. onCreate reads the auth token
 * from the stored login response, applies the stored colour theme, and then, if the network is
 * available, sends the referral request through ApiRepo. Because the activity is its own
 * ApiListener, the reply comes back through success, error or failure. success picks either the
 * details layout or the launching-soon layout. It also caches the terms, share text and
 * how-it-works text in fields that the click handlers read later.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.databinding.ActivityReferAndEarnBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.refer_and_earn.ReferAndEarnModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.dialog.DialogUtils
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

class ReferAndEarnActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private lateinit var binding: ActivityReferAndEarnBinding
    /**
     * These three stay null until a successful response arrives with a non-zero amount, so
     * handlers clicked earlier fall back to string resources.
     */
    private var shareMessage: String? = null
    private var knowMoreContent: String? = null
    private var terms: String? = null

    private val TAG = "ReferAndEarnActivity"
    /**
     * Holds the request string recorded when the call is built; success compares against it to
     * recognise this call's reply.
     */
    private var referAndEarnUrl = ""
    private var authToken = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReferAndEarnBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The token is copied only when both the login response and its nested token are non-null;
        // otherwise authToken stays "" and the request is still sent with it.
        if (ModelPreferencesManager.loginResponse != null) {

            val loginResponse = ModelPreferencesManager.loginResponse
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }
        init()
        setColorTheme()
        // Without a network no request is made, so both layouts keep whatever visibility the
        // layout file gives them.
        if (this.isNetworkAvailable()) {
            referAndEarnApi()
        } else {
            this.noNetworkToast()
        }
    }

    private fun init() {
        binding.toolbar.tvBack.text = getString(R.string.referEarn)
        clickListener()
    }

    /**
     * Does nothing when no colour model has been stored, leaving the layout's own colours.
     */
    private fun setColorTheme() {
        val appColorResponseModel: AppColorCodes? = ModelPreferencesManager.appColorResponse

        if (appColorResponseModel != null) {
            changeColorCode(
                appColorResponseModel.iconsAndButtonsColor,
                binding.btnShare, 11, appColorResponseModel.textTitleColor
            )
            changeColorCode(
                appColorResponseModel.navBgColor,
                binding.toolbar.toolbar, 3, appColorResponseModel.textTitleColor
            )

            changeColorCode(
                appColorResponseModel.textFieldPlaceholderColor,
                binding.toolbar.tvBack, 0, appColorResponseModel.textFieldPlaceholderColor
            )
            changeColorCode(
                appColorResponseModel.iconsAndButtonsColor,
                binding.tvReadTerms, 0, appColorResponseModel.iconsAndButtonsColor
            )
            changeColorCode(
                appColorResponseModel.sectionHeaderTextColor,
                binding.tvInviteFriends, 0, appColorResponseModel.sectionHeaderTextColor
            )
            val imageBackColor = Color.parseColor(appColorResponseModel.textFieldPlaceholderColor)
            // SRC_IN keeps the back icon's shape and replaces its pixels with the placeholder
            // colour, matching the toolbar title.
            binding.toolbar.toolbarImageBack.setColorFilter(imageBackColor, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun clickListener() {
        binding.toolbar.btnBack.setOnClickListener(this)
        binding.tvReadTerms.setOnClickListener(this)
        binding.btnShare.setOnClickListener(this)
        binding.imgCopyCode.setOnClickListener(this)
        binding.tvKnowMore.setOnClickListener(this)
    }

    /**
     * A null view or an unlisted id matches no branch and the click is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.tvReadTerms -> {
                intent = Intent(this, ReadTermsActivity::class.java)
                // The terms text travels as an extra keyed by the TERMS string resource, falling
                // back to notAvailable before data arrives.
                intent.putExtra(getString(R.string.TERMS),
                    terms?:getString(R.string.notAvailable)
                )
                startActivity(intent)
            }
            R.id.btn_share -> {
                shareMessage()
            }
            R.id.img_copy_code -> {
                copyTextToClipboard()
            }
            R.id.tvKnowMore ->{
                // Before a successful load the dialog gets the empty string resource.
                DialogUtils.referAndEarnDialog(this,knowMoreContent?:getString(R.string.empty))
            }
        }
    }

    // Fetches the referral details for the logged-in customer
    private fun referAndEarnApi() {
        val apiInterface =
            APIClient.getClient()!!.create(ApiInterface::class.java)
        val referAndEarnCall = apiInterface.referAndEarnApi(authToken)
        // The string form of the OkHttp request, which includes its URL, serves as the key that
        // ApiRepo echoes back to success.
        referAndEarnUrl = referAndEarnCall.request().toString()
        Log.d(TAG, "referAndEarnCall: referAndEarnUrl $referAndEarnUrl")
        // The progress bar and activity are handed to ApiRepo along with this listener; the reply
        // arrives asynchronously through the listener methods.
        ApiRepo.callRetrofit(
            referAndEarnCall,
            this,
            referAndEarnUrl,
            this,
            binding.progressBar.progressBar,
            this
        )
    }

    override fun success(url: String, response: Any) {
        // The match is case-insensitive, and replies for any other URL are skipped.
        if (url.equals(referAndEarnUrl, ignoreCase = true)) {
            val referAndEarn = response as ReferAndEarnModel
            try {
                if (referAndEarn.status) {
                    // The amount is compared as a string. For example, "0.0" or an empty value
                    // shows the launching-soon layout, while "50" shows the details and fills the
                    // cached fields.
                    if (referAndEarn.data!!.referral_amount == null || referAndEarn.data!!.referral_amount == "0" || referAndEarn.data!!.referral_amount == "0.0" || referAndEarn.data!!.referral_amount == "") {
                        binding.layoutReferearnDetails.visibility = View.GONE
                        binding.layoutLaunchingsoon.visibility = View.VISIBLE
                    } else {
                        binding.layoutReferearnDetails.visibility = View.VISIBLE
                        binding.layoutLaunchingsoon.visibility = View.GONE

                        binding.tvReferralCode.text = referAndEarn.data!!.referral_code
                        terms = referAndEarn.data!!.terms_and_conditions
                        shareMessage = referAndEarn.data!!.social_networking_sites
                        knowMoreContent = referAndEarn.data!!.how_it_works
                    }
                } else {
                    // When status is false, the server message is shown as a toast and neither
                    // layout is changed.
                    toast(referAndEarn.data!!.message)
                }
            } catch (exp: Exception) {
                toast(getString(R.string.server_error))
            }
        }
    }

    /**
     * Both error and failure only show their text; the layouts stay as they were.
     */
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }

    private fun shareMessage() {
        val sendIntent = Intent()
        sendIntent.apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            // Falls back to the empty string resource when no share text has been cached yet.
            putExtra(Intent.EXTRA_TEXT, shareMessage?: getString(R.string.empty))
        }
        // A chooser is used so the user picks the target app each time.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.empty)))
    }

    private fun copyTextToClipboard() {
        // Copies whatever the code view currently shows, so before a load it copies the layout's
        // default text.
        val textToCopy = binding.tvReferralCode.text
        val clipboardManager =
            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", textToCopy))
        toast("Code copied to clipboard")
    }
}
