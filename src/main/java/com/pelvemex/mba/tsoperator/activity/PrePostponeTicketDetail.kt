/*
 * Lets the user turn a booked ticket, named by a PNR from the launching intent, into either a
 * pre/postponed ticket or an open ticket, and sends that choice to the server. The two radio
 * buttons are kept exclusive by hand in onClick, and each one swaps the terms text and the button
 * label. The button builds a Retrofit call, stores its request string in ticketDetailUrl and
 * passes it to ApiRepo.callRetrofit with this activity as listener. A response carrying a PNR
 * replaces the selection layout with a list of ticket figures; any other result shows a dialog or
 * a toast and reports a failure event through updateFirebase.
 */
package com.pelvemex.mba.tsoperator.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.TicketDetailAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.databinding.LayoutPrepostponeBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.booking.TicketData
import com.pelvemex.mba.tsoperator.pojo.ticket_details.TicketDetailsModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.pelvemex.mba.tsoperator.util.extentions.visible
import retrofit2.Call

class PrePostponeTicketDetail : AppCompatActivity(), View.OnClickListener, ApiListener {
    private lateinit var binding: LayoutPrepostponeBinding
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private val TAG = "PrePostponeTicketDetail"
    /**
     * Assigned afresh in update_prepostType on every button press, so it always holds the latest
     * request.
     */
    lateinit var ticketCall: Call<TicketDetailsModel>
    /**
     * Empty until init reads the intent extra.
     */
    private var pnr: String = ""
    private var ticketDetailAdapter: TicketDetailAdapter? = null
    /**
     * Set before the call is dispatched; success compares incoming urls against it.
     */
    private lateinit var ticketDetailUrl: String

    /**
     * Does nothing when no color response is stored, so the layout keeps its own colors.
     * Color.parseColor throws if the stored placeholder color is not a parseable color string.
     */
    fun setColorTheme() {
        ModelPreferencesManager.appColorResponse?.run {
            changeColorCode(
                iconsAndButtonsColor,
                binding.btnModifyTicketCommon,
                11,
                textTitleColor
            )

            changeColorCode(
                navBgColor,
                binding.toolbar.toolbar,
                3,
                textTitleColor

            )

            changeColorCode(
                textFieldPlaceholderColor,
                binding.toolbar.tvBack,
                0,
                textFieldPlaceholderColor
            )

            val color = Color.parseColor(textFieldPlaceholderColor)
            binding.toolbar.toolbarImageBack.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated before init and setColorTheme, since both reach into its
        // views.
        binding = LayoutPrepostponeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        setColorTheme()
    }

    private fun init() {
        binding.toolbar.tvBack.text = getString(R.string.preponePostpone)
        binding.btnModifyTicketCommon.text = "Pre/Postpone ticket"
        clickListener()

        // The !! throws a NullPointerException when the activity starts without a PNR extra, so
        // every caller must supply one.
        pnr = intent.getStringExtra("PNR")!!

        // Pre/postpone is the default choice, which matches the button label set above.
        binding.radioPrepostpone.isChecked = true
        // If the preference is missing, the safe call yields null and the text view is left empty.
        // Flag 0 parses the HTML in legacy mode.
        binding.textTicketInfo.text =  ModelPreferencesManager.getString(
            "pref pre_post_tnc"
        )?.let {
            HtmlCompat.fromHtml(it, 0)
        }
    }

    private fun clickListener() {
        binding.toolbar.toolbarImageBack.setOnClickListener(this)
        binding.btnModifyTicketCommon.setOnClickListener(this)
        binding.radioPrepostpone.setOnClickListener(this)
        binding.radioOpenticket.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            R.id.toolbar_image_back -> {
                onBackPressed()
            }
            R.id.radio_prepostpone -> {
                binding.textTicketInfo.text = ModelPreferencesManager.getString(
                    "pref pre_post_tnc"
                )?.let {
                    HtmlCompat.fromHtml(it, 0)
                }
                binding.btnModifyTicketCommon.text = "Pre/Postpone ticket"
                // Each radio branch sets both buttons, so exactly one of them stays checked.
                binding.radioPrepostpone.isChecked = true
                binding.radioOpenticket.isChecked = false
            }
            R.id.radio_openticket -> {
                binding.textTicketInfo.text =  ModelPreferencesManager.getString(
                    "pref open_tic_tnc"
                )?.let {
                    HtmlCompat.fromHtml(it, 0)
                }
                binding.btnModifyTicketCommon.text = "Open ticket"
                binding.radioPrepostpone.isChecked = false
                binding.radioOpenticket.isChecked = true
            }
            R.id.btnModifyTicketCommon -> {
                // A request is sent only when one type is selected and the network is reachable.
                if (binding.radioOpenticket.isChecked || binding.radioPrepostpone.isChecked) {
                    if (isNetworkAvailable(this)) {
                        update_prepostType()
                    } else {
                        noNetworkToast(this)
                    }
                } else {
                    toast(this, "Select Type")
                }

            }
        }
    }

    private fun update_prepostType() {
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        // The radio state picks the type sent: "pre_post" or "open_ticket", each with an empty
        // third argument.
        ticketCall = if (binding.radioPrepostpone.isChecked)
            apiInterface.updatePrePostType(pnr, "pre_post","")
        else
            apiInterface.updatePrePostType(pnr, "open_ticket" ,"")
        // The request's string form becomes the key that success later uses to recognise this
        // call's answer.
        ticketDetailUrl = ticketCall.request().toString();
        Log.d(TAG, "ticketCall: ticketDetailUrl $ticketDetailUrl")
        // The activity is passed both as context and as ApiListener, so the result returns through
        // success, error or failure below.
        ApiRepo.callRetrofit(
            ticketCall,
            this,
            ticketDetailUrl,
            this,
            binding.progressBar.progressBar,
            this

        )

    }
    override fun success(url: String, response: Any) {
        // Answers for any other url are ignored.
        if (url == ticketDetailUrl) {
            val ticketDetailsModel = response as TicketDetailsModel
            // A non-null pnrNumber is the only sign of success; everything else counts as failure.
            if (ticketDetailsModel.pnrNumber != null) {
                gone(binding.layoutTicketTypeSelection)
                visible(binding.layoutRefundDetail)
                ticketDataSetAdapter(ticketDetailsModel)
                updateFirebase( "prepostponeticket","prepostponeticketsuccess", this)
            } else {
                updateFirebase( "prepostponeticket","prepostPoneTicketFailure", this)
                Log.d(TAG, "openETicket ${ticketDetailsModel.message}")
                // Falls back to a fixed message when the server sends none.
                ticketDetailsModel.message?.let {
                    showDialog("Failed", it)
                } ?: run {
                    showDialog("Failed", "Server Response null")
                }

            }

        }

    }

    /**
     * Turns the response into five name/value rows for the list. A null argument leaves the list
     * empty, and an empty RecyclerView is shown.
     */
    @SuppressLint("SetTextI18n")
    private fun ticketDataSetAdapter(ticketData: TicketDetailsModel?) {
        val list: ArrayList<TicketData> = ArrayList() // create an empty list

        if (ticketData != null) {
            val obj = TicketData()
            obj.name = "Ticket Number"
            obj.value = ticketData.pnrNumber?.toString()
            list.add(obj)
            val obj6 = TicketData()
            obj6.name = "Seat Numbers"
            obj6.value = ticketData.seatNumber?.toString()
            list.add(obj6)
            val obj1 = TicketData()
            obj1.name = "Total fare"
            // String concatenation writes the word null when netAmount is null. For example, a
            // currency of "₹" and an amount of 500 give "₹ 500".
            obj1.value = AppData.currencyType +" "+ ticketData.netAmount
            list.add(obj1)
            val obj2 = TicketData()
            obj2.name = "Refund Amount"
            obj2.value = AppData.currencyType + " "+ ticketData.refundAmount
            list.add(obj2)
            val obj3 = TicketData()
            obj3.name = "Cancellation Charges"
            obj3.value = AppData.currencyType +" "+ ticketData.cancelledFare
            list.add(obj3)
        }

        // A new layout manager and adapter are attached on each call, replacing any earlier rows.
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.ticketDetailList.layoutManager = layoutManager
        ticketDetailAdapter = TicketDetailAdapter(this, list)
        binding.ticketDetailList.adapter = ticketDetailAdapter
    }

    override fun error(error: String) {
        // The "00" suffix marks this error path, and "01" below marks the failure path, so the two
        // toasts can be told apart.
        toast(this, "$error 00")
        Log.d(TAG, "error $error")
        updateFirebase( "prepostponeticket","prepostPoneTicketFailure", this)
    }

    override fun failure(message: String, url: String) {
        toast(this, "$message 01")
        Log.d(TAG, "message $message")
        updateFirebase( "prepostponeticket","prepostPoneTicketFailure", this)
    }

    /**
     * The OK button has an empty handler, so it only dismisses the dialog. Back or an outside tap
     * also closes it.
     */
    private fun showDialog(title: String, message: String) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(true)

        builder.setPositiveButton("OK") { _, _ -> }

        builder.show()
    }


}
