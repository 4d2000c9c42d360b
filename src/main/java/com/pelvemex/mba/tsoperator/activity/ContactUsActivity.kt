/*
 * Shows the operator's contact screen in one of two modes, chosen by AppData.sortWithCity.
 * onCreate inflates the layout, and init then starts one Retrofit request through ApiRepo, a flat
 * contact list or a list grouped by city. The request's URL is kept in a field so that success()
 * can tell which response came back and fill the matching list and RecyclerView adapter. In flat
 * mode the helpline and email are added to contactList as a row, while in city mode they fill a
 * fixed block above the list. Taps on phone or email entries open the dialer or an email app
 * chooser.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ContactUsAdapter
import com.pelvemex.mba.tsoperator.adapter.ContactUsExpandedAdapter
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.api.ApiRepo
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.databinding.ActivityContactUsBinding
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.listener.OnItemClickListener
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUs
import com.pelvemex.mba.tsoperator.pojo.contact_us.ContactUsCity
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.updateFirebase
import com.pelvemex.mba.tsoperator.util.common.getColoredSpanned
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.extentions.gone
import com.pelvemex.mba.tsoperator.util.extentions.visible
import com.pelvemex.mba.tsoperator.util.extentions.isNetworkAvailable
import com.pelvemex.mba.tsoperator.util.extentions.noNetworkToast
import com.pelvemex.mba.tsoperator.util.extentions.toast

import retrofit2.Call

class ContactUsActivity : AppCompatActivity(), View.OnClickListener, ApiListener,
    OnItemClickListener {

    private val TAG = "ContactUsActivity"

    private lateinit var binding: ActivityContactUsBinding
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var contactUsAdapter: ContactUsAdapter
    private lateinit var contactUsExpandedAdapter: ContactUsExpandedAdapter
    /**
     * Set from the built request before it is sent; success() compares the returned URL against
     * these to route the response.
     */
    private var contactUsUrl = ""
    private var contactUsSortWithCityUrl = ""
    private var contactList = mutableListOf<ContactUs>()
    private var contactListSortWithCity = mutableListOf<ContactUsCity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactUsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        updateFirebase("contactus", "contactUs", this)

        init()
        setColorTheme()

        // In flat mode the helpline and email become a row in contactList, added after init has
        // started the request; success() then appends the API rows to this same list.
        if (AppData.customerHelplineNumber.isNotEmpty() && AppData.operatorEmail.isNotEmpty() && !AppData.sortWithCity) {
            val contactUs = ContactUs()
            contactUs.name = "E-ticket & E-Payment related issues"
            contactUs.address = "Email : " + AppData.operatorEmail
            contactUs.contactDetails = AppData.customerHelplineNumber.toString()
            contactList.add(contactUs)
        }

        if (AppData.sortWithCity) {
            binding.layoutContactUs.layoutLocation.gone()
            binding.layoutNormal.visible()
            binding.layoutContactUs.tvName.text = "E-ticket & E-Payment related issues"
            val emailString = "Email : " + AppData.operatorEmail
            binding.layoutContactUs.tvAddress.setTextColor(resources.getColor(R.color.colorBlue))
            val splittedArr = emailString.split(":")
            val coloredEmail = "Email :".getColoredSpanned("#7e7e8c")
            val coloredEmail1 = splittedArr[1].trim().getColoredSpanned("#1034d9")
            binding.layoutContactUs.tvAddress.text =
                Html.fromHtml("$coloredEmail  $coloredEmail1")
            binding.layoutContactUs.tvAddress.setOnClickListener {
                sendEmail(AppData.operatorEmail)
            }

            // A comma-separated helpline is handled only when it splits into exactly two parts.
            // For example, "111,222" shows 111 in tvPhoneNo and ",222" in tvPhoneNo1, and each
            // view dials its own number.
            if(AppData.customerHelplineNumber?.contains(",") == true) {
                val splittedPhoneNumber = AppData.customerHelplineNumber?.split(",")
                if (splittedPhoneNumber?.size == 2) {
                    val firstPhone = splittedPhoneNumber[0]
                    val secondPhone = splittedPhoneNumber[1]
                    val coloredPhone = "Phone No. :".getColoredSpanned("#7e7e8c")
                    val coloredPhone1 = firstPhone.getColoredSpanned("#1034d9")
                    binding.layoutContactUs.tvPhoneNo.text =
                        Html.fromHtml("$coloredPhone  $coloredPhone1")
                    if (firstPhone.isNotEmpty()) {
                        binding.layoutContactUs.tvPhoneNo1.visible()
                        binding.layoutContactUs.tvPhoneNo1.text = ",$secondPhone"
                    }

                    binding.layoutContactUs.tvPhoneNo.setOnClickListener {
                        call(firstPhone)
                    }
                    binding.layoutContactUs.tvPhoneNo1.setOnClickListener {
                        call(secondPhone)
                    }

                }
            }else{
                // With no comma, the whole helpline string is shown and dialed as a single number.
                val coloredPhone = "Phone No. :".getColoredSpanned("#7e7e8c")
                val coloredPhone1 = AppData.customerHelplineNumber.getColoredSpanned("#1034d9")
                binding.layoutContactUs.tvPhoneNo.text =
                    Html.fromHtml("$coloredPhone  $coloredPhone1")
                binding.layoutContactUs.tvPhoneNo.setOnClickListener {
                    call(
                        AppData.customerHelplineNumber
                    )
                }
            }
        } else {
            // In flat mode the fixed contact block is hidden, because the helpline appears as a
            // list row instead.
            binding.layoutNormal.gone()
        }
    }

    /**
     * Setting Theme Color Code to UI
     */
    fun setColorTheme() {
        // Colors change only when a theme response is stored; otherwise the layout's default
        // colors stay. Color.parseColor throws IllegalArgumentException on a malformed color
        // string.
        ModelPreferencesManager.appColorResponse?.let {
            it.navBgColor.changeColorCode(binding.toolbar.toolbar, 3, it.textTitleColor)
            it.textFieldPlaceholderColor.changeColorCode(
                binding.toolbar.tvBack,
                0,
                it.textFieldPlaceholderColor
            )
            binding.toolbar.toolbarImageBack.setColorFilter(
                Color.parseColor(
                    it.textFieldPlaceholderColor
                ), PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun init() {
        binding.toolbar.tvBack.text = getString(R.string.contactUs)
        clickListener()
        // Without a network connection no request is made, so the list stays empty apart from any
        // helpline row added in onCreate.
        if (isNetworkAvailable(this)) {
            if (AppData.sortWithCity)
                contactUsSortWithCityApi()
            else
                contactUsApi()
        } else
            noNetworkToast(this)
    }

    private fun clickListener() {
        binding.toolbar.btnBack.setOnClickListener(this)
    }

    /**
     * A new adapter is built on each success call over the same contactList object, so it shows
     * everything added to that list so far.
     */
    private fun setContactUsAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvContactUs.layoutManager = layoutManager
        contactUsAdapter = ContactUsAdapter(this, contactList, this)
        binding.rvContactUs.adapter = contactUsAdapter
    }

    /**
     * Same as the flat adapter setup, but it wraps the city-grouped list in the expanding adapter.
     */
    private fun setContactUsSortWithCityAdapter() {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvContactUs.layoutManager = layoutManager
        contactUsExpandedAdapter = ContactUsExpandedAdapter(this, contactListSortWithCity, this)
        binding.rvContactUs.adapter = contactUsExpandedAdapter
    }

    private fun contactUsApi() {

        // The !! throws NullPointerException if APIClient returns no client.
        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<List<ContactUs>> = apiInterface.contactUs()
        // The request's string form serves as the key that ApiRepo passes back to success(), so it
        // must be stored before callRetrofit runs.
        contactUsUrl = call.request().toString()
        Log.d(TAG, "contactUsCall: contactUsUrl $contactUsUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            contactUsUrl,
            this,
            binding.progressBar.progressBar,
            this
        )
    }

    private fun contactUsSortWithCityApi() {

        val apiInterface = APIClient.getClient()!!.create(ApiInterface::class.java)
        val call: Call<List<ContactUsCity>> = apiInterface.contactUsSortWithCity()
        contactUsSortWithCityUrl = call.request().toString()
        Log.d(TAG, "contactUsSortWithCityCall: contactUsSortWithCityUrl $contactUsSortWithCityUrl")
        ApiRepo.callRetrofit(
            call,
            this,
            contactUsSortWithCityUrl,
            this,
            binding.progressBar.progressBar,
            this
        )
    }

    /**
     * Click Listener
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_back -> onBackPressed()
        }
    }

    /**
     * Row taps arrive here with a tag string. If the tag contains "phone", its first
     * comma-separated part is dialed; for example, "12345,phone" dials 12345. Otherwise the first
     * part is used as an email address. Any exception, such as no app being able to handle the
     * intent, is only logged.
     */
    override fun onClick(view: View, position: Int) {
        try {
            if (view.tag.toString().contains("phone")) {
                val phoneNumber = view.tag.toString().split(",")
                if (phoneNumber[0].isNotEmpty())
                    call(phoneNumber[0])
            } else {
                val email = view.tag.toString().split(",")
                if (email[0].isNotEmpty())
                    sendEmail(email[0])
            }
        } catch (exception: Exception) {
            Log.d(TAG, "exceptionMsg ${exception.message}")
        }
    }

    /**
     * Success Response
     */
    override fun success(url: String, response: Any) {
        // The two checks are independent, and the response is cast without a check to the list
        // type that matches the URL.
        if (contactUsUrl == url) {
            contactList.addAll(response as MutableList<ContactUs>)
            setContactUsAdapter()
        }
        if (contactUsSortWithCityUrl == url) {
            contactListSortWithCity.addAll(response as MutableList<ContactUsCity>)
            setContactUsSortWithCityAdapter()
        }
    }

    /**
     * Error and failure messages are only shown as toasts, and the lists keep whatever they
     * already hold.
     */
    override fun error(error: String) {
        toast(this, error)
    }

    override fun failure(message: String, url: String) {
        toast(this, message)
    }

    /**
     * Opens the dialer with the given number
     */
    private fun call(mobile: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        val callIntent = Intent(Intent.ACTION_DIAL)
        callIntent.data = Uri.parse("tel:$mobile")
        startActivity(callIntent)
    }

    /**
     * Opening Devices email application chooser
     */
    fun sendEmail(emailAddress: String) {
        // ACTION_SENDTO with a mailto URI limits the choice to email apps. The subject, body and
        // chooser title all come from the R.string.empty resource.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.fromParts("mailto", emailAddress, null)
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.empty))
            putExtra(Intent.EXTRA_TEXT, getString(R.string.empty))
        }
        startActivity(Intent.createChooser(intent, getString(R.string.empty)))
    }


}
