/*
 * Shows the coupon offers available to the logged-in customer. onCreate reads the auth token from
 * the stored login response, sets up the toolbar, then requests offers through ApiRepo if the
 * network is available. ApiRepo reports the outcome through the ApiListener callbacks success,
 * error and failure. success recognises its own response by the request string saved in
 * getofferUrl and binds the offer list. Every other outcome, whether an empty list, a non-200
 * code, an error or a failure, hides the list and shows the no-data views instead.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CouponOffersAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.databinding.ActivityOffersBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.coupons_offers.OfferResultModel
import com.pelvemex.mba.tsoperator.pojo.coupons_offers.OffersModel
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible

import retrofit2.Retrofit

class OffersActivity : AppCompatActivity(), View.OnClickListener, ApiListener {

    private lateinit var binding: ActivityOffersBinding
    /**
     * Stays an empty string when no login response or token is stored, and the offers request is
     * still sent with it.
     */
    private var authToken = ""
    private val TAG : String = OffersActivity::class.java.simpleName
    private var couponList: ArrayList<OfferResultModel> = ArrayList()
    /**
     * Assigned in hitOffersApi before the call starts, so success can tell that a response belongs
     * to this request.
     */
    private var getofferUrl: String = ""
    private var adapter: CouponOffersAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOffersBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (ModelPreferencesManager.loginResponse != null) {
            val loginResponse: LoginModel? =  ModelPreferencesManager.loginResponse;
            if (loginResponse?.body?.customer?.authenticationToken != null) {
                authToken = loginResponse?.body?.customer?.authenticationToken!!
            }
        }

        // Listener and theme are set before the request, so the toolbar works while the progress
        // bar is showing.
        init()
        setColorTheme()

        if (isNetworkAvailable(this)) {
            hitOffersApi()
        } else {
            noNetworkToast(this)
        }
    }

    private fun init() {
        binding.toolbar.tvBack.text = getString(R.string.offers)
        clickListener()
    }

    private fun setAdapter() {
        // A new adapter is built on each successful response, bound to the list just received.
        adapter = CouponOffersAdapter(this,couponList)
        binding.recycleRV.adapter = adapter
    }

    /** for set dynamic color theme**/
    private fun setColorTheme() {
        val appColorResponse: AppColorCodes? =
            ModelPreferencesManager.appColorResponse

        if (appColorResponse != null) {
            // The toolbar background uses the nav colour, and the back-title text and arrow use
            // the placeholder colour.
            changeColorCode(
                appColorResponse.navBgColor, binding.toolbar.toolbar,
                3, appColorResponse.textTitleColor
            )
            changeColorCode(
                appColorResponse.textFieldPlaceholderColor, binding.toolbar.tvBack,
                0, appColorResponse.textFieldPlaceholderColor
            )

            // parseColor accepts strings such as "#RRGGBB" and throws on any other format.
            val color: Int = Color.parseColor(appColorResponse.textFieldPlaceholderColor)
            binding.toolbar.toolbarImageBack.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun clickListener() {
        binding.toolbar.btnBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }

    private fun hitOffersApi() {
        val retrofit: Retrofit? = APIClient.getClient()
        val apiInterface: ApiInterface = retrofit!!.create(ApiInterface::class.java)

        val offersCall = apiInterface.getOffers(authToken, "android")

        // The string form of the OkHttp request includes its URL, and success matches against this
        // text.
        getofferUrl = offersCall.request().toString()
        Log.d(TAG, "offersCall: getofferUrl " + getofferUrl)
        ApiRepo.callRetrofit(offersCall, this, getofferUrl, this, binding.progressBar.progressBar, this)
    }

    override fun success(url: String, response: Any) {
        // The match is a case-insensitive substring test: a response URL containing the saved
        // request text counts as this request.
        if (url.contains(getofferUrl, true)) {
            val offersModel = response as OffersModel

            // The code checked here is the one inside the response body, not the HTTP status.
            if (offersModel.code == 200) {
                // The list is shown before its size is checked, and an empty result hides it again
                // through failureLayouts.
                binding.parentLayout.visible()
                binding.tvNoData.gone()
                binding.promoIV.gone()

                couponList = offersModel.result
                if (couponList.isNotEmpty()) {
                    setAdapter()
                } else {
                    failureLayouts()
                }

            } else {
                failureLayouts()
            }
        }
    }

    override fun error(error: String) {
        toast(this, error)
        // The error text is both toasted and put into the no-data view.
        failureLayouts(error)
    }

    override fun failure(message: String, url: String) {
        // The server message is ignored, and a failure always shows the fixed no-coupons text.
        val msg = getString(R.string.no_coupons_available)
        failureLayouts(msg)
    }

    /**
     * With the default empty message, tvNoData keeps the text it already had.
     */
    private fun failureLayouts(errorMessage: String = "") {
        binding.parentLayout.gone()
        binding.tvNoData.visible()
        binding.promoIV.visible()

        if (errorMessage.isNotEmpty()) {
            binding.tvNoData.text = errorMessage
        }

    }
}
