/*
 * Exercises the ticket-change screen for three tickets on the booking server, each launched with a
 * PNR extra. Before each test, the HTML terms for the pre/postpone and open-ticket choices are
 * stored in ModelPreferencesManager and FirebaseAnalytics.events is emptied, so a test can expect
 * exactly one logged event. Clicking the modify button sends an update_type request carrying the
 * chosen type. On success the selection layout hides and the refund figures appear as name/value
 * rows, which rows reads back. On failure an alert dialog appears and the selection stays.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.startBookingServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PrePostponeTicketDetailTest {

    @Before
    fun storeTerms() {
        // The screen renders the stored HTML as text, so the assertions compare the sentence
        // without its tags.
        ModelPreferencesManager.put("pref pre_post_tnc", "<p>Change the <b>date</b> once.</p>")
        ModelPreferencesManager.put("pref open_tic_tnc", "<p>Travel any day within 6 months.</p>")
        FirebaseAnalytics.events.clear()
    }

    @After
    fun clearEvents() = FirebaseAnalytics.events.clear()

    private fun launch(pnr: String) = Robolectric.buildActivity(
        PrePostponeTicketDetail::class.java,
        Intent(RuntimeEnvironment.getApplication(), PrePostponeTicketDetail::class.java).putExtra("PNR", pnr)
    ).setup().get()

    private fun PrePostponeTicketDetail.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /** The shown ticket figures, name to value. */
    private fun rows(activity: PrePostponeTicketDetail): Map<String, String> {
        val list = activity.requireViewById<RecyclerView>(R.id.ticketDetailList)
        // Measuring and laying out the list over a 1000 by 2000 area makes the RecyclerView create
        // child views for its rows before they are read.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associate { it.requireViewById<TextView>(R.id.tvName).text.toString() to it.requireViewById<TextView>(R.id.tvValue).text.toString() }
    }

    @Test
    fun aTicketIsPrePostponedAndItsFiguresShown() {
        val (booking, server) = startBookingServer()
        val activity = launch("TS1001")
        // trim drops the trailing line breaks that the rendered paragraph leaves.
        assertEquals("Change the date once.", activity.text(R.id.textTicketInfo).trim())
        assertTrue(activity.requireViewById<RadioButton>(R.id.radio_prepostpone).isChecked)

        activity.requireViewById<View>(R.id.btnModifyTicketCommon).performClick()
        awaitUntil { activity.requireViewById<View>(R.id.layoutRefundDetail).visibility == View.VISIBLE }
        // The pre/postpone choice is checked by default, so the path carries type=pre_post, and
        // remarks is sent empty.
        assertEquals("/api/tickets/TS1001/update_type.json?type=pre_post&remarks=", server.takeRequest().path)
        assertEquals("pre_post", booking.tickets.getValue("TS1001").type)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.layoutTicketTypeSelection).visibility)
        // The cancellation charge here is 10% of the fare: 1700.0 - 170.0 leaves 1530.0 refunded.
        assertEquals(
            mapOf(
                "Ticket Number" to "TS1001", "Seat Numbers" to "L4, L5", "Total fare" to "INR 1700.0",
                "Refund Amount" to "INR 1530.0", "Cancellation Charges" to "INR 170.0"
            ), rows(activity)
        )
        assertEquals("prepostponeticketsuccess", FirebaseAnalytics.events.single().name)
        server.shutdown()
    }

    @Test
    fun theOpenTicketChoiceSwapsTermsAndLabelAndSendsOpenTicket() {
        val (booking, server) = startBookingServer()
        val activity = launch("TS1002")
        val prePost = activity.requireViewById<RadioButton>(R.id.radio_prepostpone)
        val open = activity.requireViewById<RadioButton>(R.id.radio_openticket)

        // Switching the radio buttons swaps both the terms text and the button label, and only one
        // choice is checked at a time.
        open.performClick()
        assertTrue(open.isChecked); assertFalse(prePost.isChecked)
        assertEquals("Travel any day within 6 months.", activity.text(R.id.textTicketInfo).trim())
        assertEquals("Open ticket", activity.text(R.id.btnModifyTicketCommon))
        prePost.performClick()
        assertTrue(prePost.isChecked); assertFalse(open.isChecked)
        assertEquals("Pre/Postpone ticket", activity.text(R.id.btnModifyTicketCommon))
        // Open ticket is left selected before submitting, so the server stores the type
        // open_ticket.
        open.performClick()

        activity.requireViewById<View>(R.id.btnModifyTicketCommon).performClick()
        awaitUntil { activity.requireViewById<View>(R.id.layoutRefundDetail).visibility == View.VISIBLE }
        assertEquals("open_ticket", booking.tickets.getValue("TS1002").type)
        assertEquals("TS1002", rows(activity)["Ticket Number"])
        server.shutdown()
    }

    @Test
    fun anAlreadyChangedTicketGetsTheFailureDialog() {
        val (booking, server) = startBookingServer()
        val activity = launch("TS1003")
        activity.requireViewById<View>(R.id.btnModifyTicketCommon).performClick()
        // TS1003 already has the type open_ticket on the server, so the request fails and the
        // screen shows a Failed dialog with the server's message instead of the figures.
        awaitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }

        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Failed", dialog.title)
        assertEquals("Ticket TS1003 has already been changed (open_ticket)", dialog.message)
        assertEquals("open_ticket", booking.tickets.getValue("TS1003").type)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.layoutTicketTypeSelection).visibility)
        // No adapter means the figures list was never filled.
        assertNull(activity.requireViewById<RecyclerView>(R.id.ticketDetailList).adapter)
        assertEquals("prepostPoneTicketFailure", FirebaseAnalytics.events.single().name)
        server.shutdown()
    }
}
