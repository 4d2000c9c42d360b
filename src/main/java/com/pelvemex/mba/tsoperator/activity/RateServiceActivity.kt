/*
 * Shows a list of feedback questions fetched from the server, lets the user rate each one, and
 * submits the ratings for a PNR number. onCreate inflates the binding and calls init, which reads
 * the PNR, themes the toolbar and submit button, wires clicks and requests the questions. Both
 * requests go through ApiRepo.callRetrofit with this activity as listener, and success tells the
 * two replies apart by comparing the URL with rateUrl. The adapter and the submit step share one
 * rateServiceList, so ratings changed in the list are the ones sent.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.RateServiceAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.databinding.ActivityRateServiceBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.listener.OnRatingBarChangeListener
import com.pelvemex.mba.tsoperator.pojo.rate_service.RateService
import com.pelvemex.mba.tsoperator.pojo.update_rating.UpdateFeedbackRating
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Call

class RateServiceActivity : AppCompatActivity(), View.OnClickListener, OnItemClickListener,
    ApiListener, OnRatingBarChangeListener {

    private lateinit var binding: ActivityRateServiceBinding

    private val TAG = "RateServiceActivity"

    // list
    private var rateServiceList: MutableList<RateService> = mutableListOf()

    // declaration
    private var rateUrl = ""
    private lateinit var updateFeedbackUrl: String
    private lateinit var rateServiceAdapter: RateServiceAdapter
    private lateinit var layoutManager: LinearLayoutManager

    private var pnrNumber = ""
    private var deviceId = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before init, because every later step reads views from it.
        binding = ActivityRateServiceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        if (intent.hasExtra(getString(R.string.PNR_NUMBER))) {
            // Read only when the extra is present; otherwise pnrNumber keeps its initial value.
            pnrNumber = intent.getStringExtra(getString(R.string.PNR_NUMBER))!!
        }
        deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        binding.toolbar.tvBack.text = getString(R.string.rateService)
        setColorTheme()
        clickListener()
        // Without a network no questions are loaded, and the list and adapter stay unset.
        if (isNetworkAvailable()) {
            feedbackQueriesApi()
        } else {
            noNetworkToast()
        }
    }

    private fun setColorTheme() {
        val appColor = ModelPreferencesManager.appColorResponse
        if (appColor != null) {
            changeColorCode(appColor.iconsAndButtonsColor, binding.btnSubmit, 11, appColor.textTitleColor)
            changeColorCode(appColor.navBgColor, binding.toolbar.toolbar, 3, appColor.textTitleColor)
            changeColorCode(appColor.textFieldPlaceholderColor, binding.toolbar.tvBack, 0, appColor.textFieldPlaceholderColor)
            val color = Color.parseColor(appColor.textFieldPlaceholderColor)
            binding.toolbar.toolbarImageBack.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun clickListener() {
        binding.toolbar.btnBack.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)
    }

    private fun feedbackQueriesApi() {
        // The questions reply is a bare JSON array, so the call is typed as JsonArray and parsed
        // by hand in success.
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<JsonArray> = apiInterface.feedbackQueries()
        rateUrl = call.request().toString()
        Log.d(TAG, "feedbackQueriesCall: rateUrl " + rateUrl)
        ApiRepo.callRetrofit(call, this, rateUrl, this, binding.progressBar.progressBar, this)
    }


    private fun updateFeedbackApi() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val json = JSONObject()
        // Each question's rating goes in under its list index as a string key, e.g. two questions
        // rated 4 and 3 give "0": 4.0 and "1": 3.0; questions left unrated go as 0.0.
        for (i in rateServiceList.indices) {
            json.put(i.toString(), rateServiceList[i].rating)
        }
        json.put("pnr_number",pnrNumber)
        json.put("device_id",deviceId)
        json.put("action","update_feedback_ratings")
        json.put("controller","api")
        json.put("format","json")

        // The JSON object is sent as the request body, while pnrNumber and deviceId are also
        // passed to updateFeedbackRating as separate arguments.
        val requestBody: RequestBody = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val call: Call<UpdateFeedbackRating> = apiInterface.updateFeedbackRating(pnrNumber,deviceId,requestBody)
        updateFeedbackUrl = call.request().toString()
        Log.d(TAG, "updateFeedbackCall: updateFeedbackUrl " + updateFeedbackUrl)
        ApiRepo.callRetrofit(call, this, updateFeedbackUrl, this, binding.progressBar.progressBar, this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btnSubmit -> {
                if (isNetworkAvailable()) {
                    updateFeedbackApi()
                } else {
                    noNetworkToast()
                }
            }
        }
    }

    /**
     * Row clicks from the adapter are received here and ignored.
     */
    override fun onClick(view: View, position: Int) {

    }

    override fun success(url: String, response: Any) {
        if (rateUrl == url) {
            try {
                val jsonArray = response as JsonArray
                Log.d(TAG, "jsonArray " + jsonArray.size())
                // An empty array hides the feedback layout, and no adapter is created.
                if (jsonArray.size() > 0) {
                    for (i in 0 until jsonArray.size()) {
                        val mJsonObject: JsonObject = jsonArray.get(i).asJsonObject
                        // each entry holds a single key whose value is the question text
                        val key = mJsonObject.keySet().toString().replace("[", "").replace("]", "")
                        // toString on a JSON string keeps its quotes, so they are stripped, e.g.
                        // "\"Clean?\"" becomes Clean?.
                        val value = mJsonObject[key].toString().replace("\"", "")

                        Log.d(TAG, "jsonArray keys " + key + " value " + value)

                        var rateService = RateService()
                        rateService.question = value
                        // Every question starts at 0.0 until its rating bar reports a change.
                        rateService.rating = 0.0
                        rateServiceList.add(rateService)
                    }
                    binding.layoutFeedback.visible()
                    setRateServiceAdapter()
                } else {
                    binding.layoutFeedback.gone()
                }
            } catch (e: Exception) {
                Log.d(TAG, "exceptionMsg " + e.message)
            }
        } else {
            // Any URL other than rateUrl is taken as the submit reply; the user is sent to
            // HomeActivity and this screen is finished.
            val updateFeedbackRating = response as UpdateFeedbackRating
            Log.d(TAG,"updateFeedbackRating "+updateFeedbackRating.message)
            updateFeedbackRating.message?.let { toast(it) }
            startActivity(Intent(this,HomeActivity::class.java))
            this.finish()
        }
    }

    /**
     * Both error paths only show a toast, so the user stays on this screen and can submit again.
     */
    override fun error(error: String) {
        toast(error)
    }

    override fun failure(message: String, url: String) {
        toast(message)
    }

    private fun setRateServiceAdapter(){
        // Called only after the list is filled, so the adapter gets the full set of questions.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvRateList.layoutManager = layoutManager
        rateServiceAdapter = RateServiceAdapter(this, this,this, rateServiceList)
        binding.rvRateList.adapter = rateServiceAdapter
    }

    override fun onRatingBarChange(position: Int, rating: Float) {
        Log.d(TAG, "rating==> " + rating)
        // The position from the adapter indexes the shared list directly, and the Float rating is
        // stored as a Double for the submit step.
        rateServiceList[position].rating = rating.toDouble()
    }
}
