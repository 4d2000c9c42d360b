/*
 * Shows the privacy policy screen. On creation it inflates the view binding, wires the toolbar
 * back button and, when a network is available, requests the policy through ApiRepo.callRetrofit
 * with this activity as the listener. It then applies the stored colours. A successful response is
 * rendered as HTML in the WebView, while errors and failures are shown as toasts. The hardware
 * back key steps back through WebView history before leaving the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.databinding.ActivityPrivacyPolicyBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.privacy_policy.PrivacyPolicyModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

class PrivacyPolicyActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private lateinit var binding: ActivityPrivacyPolicyBinding
    /**
     * Assigned only in privacyPolicyApi, so it stays uninitialised when there is no network, and
     * reading it then would throw.
     */
    private lateinit var privacyPolicyUrl: String
    private val TAG = "PrivacyPolicyActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPrivacyPolicyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        init()
        setColorTheme()
    }

    /**
     * set color theme
     */
    fun setColorTheme() {
        val appColorCodes = ModelPreferencesManager.appColorResponse

        // When no colour response is stored, the toolbar keeps the colours from its layout.
        if (appColorCodes != null) {

            changeColorCode(appColorCodes.navBgColor,
                binding.toolbar.toolbar, 3, appColorCodes.textTitleColor
            )
            changeColorCode(appColorCodes.textFieldPlaceholderColor,
                binding.toolbar.tvBack, 0, appColorCodes.textFieldPlaceholderColor
            )
            // Color.parseColor throws IllegalArgumentException if the stored value is not a colour
            // string it can parse.
            val color = Color.parseColor(appColorCodes.textFieldPlaceholderColor)
            binding.toolbar.toolbarImageBack.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        }
    }

    private fun init() {
        binding.toolbar.tvBack.text = getString(R.string.privacyPolicy)
        clickListener()
        // Without a network no request is made, so the WebView stays empty and only a toast
        // appears.
        if (this@PrivacyPolicyActivity.isNetworkAvailable()) {
            privacyPolicyApi()
        } else {
            noNetworkToast()
        }
    }

    private fun privacyPolicyApi() {
        val privacyPolicyCall =
            APIClient.getClient()!!.create(ApiInterface::class.java).privacyPolicy()
        // The request's string form is logged and passed to callRetrofit along with this activity
        // as the listener.
        privacyPolicyUrl = privacyPolicyCall.request().toString()
        Log.d(TAG, "privacyPolicyCall: privacyPolicyUrl $privacyPolicyUrl")
        ApiRepo.callRetrofit(privacyPolicyCall, this@PrivacyPolicyActivity, privacyPolicyUrl,
            this@PrivacyPolicyActivity, binding.progressBar, this@PrivacyPolicyActivity)
    }

    private fun clickListener() {
        binding.toolbar.btnBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so back walks through WebView history first, and
            // the default handling runs only when there is no history left.
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun success(url: String, response: Any) {
        // The cast assumes ApiRepo delivers a PrivacyPolicyModel for this call, and any other type
        // throws ClassCastException.
        val privacyPolicyModel = response as PrivacyPolicyModel
        binding.webView.apply {
            settings.javaScriptEnabled = true
            loadDataWithBaseURL("", privacyPolicyModel.privacyPolicy.toString(),
                "text/html", "UTF-8", "")
        }
    }

    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }
}
