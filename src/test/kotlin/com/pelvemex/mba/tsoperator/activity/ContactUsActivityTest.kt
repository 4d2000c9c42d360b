/*
 * Tests ContactUsActivity under Robolectric against the stubbed booking server. Each test puts the
 * helpline, email and city-grouping settings into AppData, starts the screen and waits for the
 * contact list. It then checks the endpoint called, the adapter and rows shown, and that tapping a
 * tagged phone or email view starts a dial intent or one wrapping a mailto intent. restore puts
 * the global AppData values back and stops the server after each test.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.ContactUsAdapter
import com.pelvemex.mba.tsoperator.adapter.ContactUsExpandedAdapter
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.startBookingServer
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactUsActivityTest {

    private lateinit var server: MockWebServer

    @After
    fun restore() {
        AppData.customerHelplineNumber = ""
        AppData.operatorEmail = ""
        AppData.sortWithCity = false
        server.shutdown()
    }

    /** Starts the screen with these settings and waits until the server's contacts are listed. */
    private fun launch(helpline: String, email: String, byCity: Boolean): Pair<ContactUsActivity, RecyclerView> {
        // These are set before the activity is built, so it starts with these values in place.
        AppData.customerHelplineNumber = helpline
        AppData.operatorEmail = email
        AppData.sortWithCity = byCity
        // startBookingServer also points APIClient at the server; only the server is kept, for
        // shutdown and for reading requests.
        server = startBookingServer().second
        val activity = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.rvContactUs)
        // Replies come on the server's threads. awaitUntil idles the main looper until the list
        // has an adapter and at least one laid-out row.
        awaitUntil { list.adapter != null && list.childCount > 0 }
        return activity to list
    }

    /**
     * A null view fails at !!. The method returns the next activity the screen started, as
     * Robolectric recorded it.
     */
    private fun ContactUsActivity.tap(view: View?): Intent {
        view!!.performClick()
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Asserts ACTION_DIAL and returns the data URI as text, for example "tel:18004251234".
     */
    private fun Intent.dialled() = assertEquals(Intent.ACTION_DIAL, action).let { data.toString() }
    private fun Intent.mailed() = getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        .also { assertEquals(Intent.ACTION_SENDTO, it.action) }.data!!.let { "${it.scheme}:${it.schemeSpecificPart}" }

    /**
     * Reads only the rows currently laid out, in screen order, not every adapter item.
     */
    private fun names(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).requireViewById<TextView>(R.id.tvName).text.toString() }

    @Test
    fun listsTheHelplineEntryFirstThenTheServerContactsWhichDialAndMail() {
        // Flat mode with a helpline gives 4 items, with the helpline entry first, fetched from
        // /api/contact_us.json; layoutNormal stays hidden.
        val (activity, list) = launch("18004251234", "care@operator.example", byCity = false)

        assertTrue(list.adapter is ContactUsAdapter)
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals(listOf("E-ticket & E-Payment related issues", "Head Office"), names(list).take(2))
        assertEquals("/api/contact_us.json", server.takeRequest().path)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.layoutNormal).visibility)

        // Views are found by tags of the form "value,phone" or "value,email". The helpline entry
        // uses the AppData number and email, and server contacts use their own.
        assertEquals("tel:18004251234", activity.tap(list.findViewWithTag("18004251234,phone")).dialled())
        assertEquals("mailto:care@operator.example", activity.tap(list.findViewWithTag("care@operator.example,email")).mailed())
        assertEquals("tel:08041234568", activity.tap(list.findViewWithTag("08041234568,phone")).dialled())
        assertEquals("mailto:blr@operator.example", activity.tap(list.findViewWithTag("blr@operator.example,email")).mailed())
    }

    @Test
    fun withoutAHelplineNumberOnlyTheServerContactsAreListed() {
        // An empty helpline drops that entry, leaving 3 items with Head Office first.
        val (_, list) = launch("", "care@operator.example", byCity = false)

        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("Head Office", names(list).first())
    }

    @Test
    fun byCityListsTheCitiesAndTheHelplineBlockMailsAndDialsOneNumber() {
        // City grouping switches to ContactUsExpandedAdapter and /api/contact_us_by_city.json. It
        // lists 2 cities, Bengaluru first, each with tagged numbers.
        val (activity, list) = launch("18004251234", "care@operator.example", byCity = true)

        assertTrue(list.adapter is ContactUsExpandedAdapter)
        assertEquals("/api/contact_us_by_city.json", server.takeRequest().path)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Bengaluru", list.getChildAt(0).requireViewById<TextView>(R.id.tvCity).text.toString())
        assertEquals("tel:08041230000", activity.tap(list.getChildAt(0).findViewWithTag("08041230000,phone")).dialled())

        // Here the helpline shows in layoutNormal: tvAddress holds the email and tvPhoneNo the
        // number. tvPhoneNo1 stays gone when there is a single number.
        val block = activity.requireViewById<View>(R.id.layoutNormal)
        assertEquals(View.VISIBLE, block.visibility)
        val address = block.requireViewById<TextView>(R.id.tvAddress)
        assertTrue(address.text.contains("care@operator.example"))
        assertEquals("mailto:care@operator.example", activity.tap(address).mailed())
        val phone = block.requireViewById<TextView>(R.id.tvPhoneNo)
        assertTrue(phone.text.contains("18004251234"))
        assertEquals(View.GONE, block.requireViewById<View>(R.id.tvPhoneNo1).visibility)
        assertEquals("tel:18004251234", activity.tap(phone).dialled())
    }

    @Test
    fun byCityTwoHelplineNumbersEachDialTheirOwn() {
        // Two comma-separated helpline numbers split across tvPhoneNo and tvPhoneNo1. The second
        // keeps its leading comma in its text, ",18004255678", yet dials without it.
        val (activity, _) = launch("18004251234,18004255678", "care@operator.example", byCity = true)
        val block = activity.requireViewById<View>(R.id.layoutNormal)
        val first = block.requireViewById<TextView>(R.id.tvPhoneNo)
        val second = block.requireViewById<TextView>(R.id.tvPhoneNo1)

        assertTrue(first.text.contains("18004251234") && !first.text.contains("5678"))
        assertEquals(View.VISIBLE, second.visibility)
        assertEquals(",18004255678", second.text.toString())
        assertEquals("tel:18004251234", activity.tap(first).dialled())
        assertEquals("tel:18004255678", activity.tap(second).dialled())
    }
}
