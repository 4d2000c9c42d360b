/*
 * Drives the feedback screen for PNR TS1001 against the booking server. The screen fetches the
 * rating questions and shows them in a list whose rows each hold a question and a rating bar. On
 * submit it sends the ratings, shows a thank-you toast, starts HomeActivity and finishes. The
 * second test starts the screen offline so no questions load, then restores the network so the
 * submit still reaches the server.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.startBookingServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RateServiceActivityTest {

    @Test
    fun theQuestionsAreRatedAndSubmittedThenHomeOpens() {
        val (booking, server) = startBookingServer()
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, RateServiceActivity::class.java).putExtra(context.getString(R.string.PNR_NUMBER), "TS1001")
        // No colours are stored: the screen still opens.
        val activity = Robolectric.buildActivity(RateServiceActivity::class.java, intent).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.rvRateList)

        awaitUntil { list.adapter != null }
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.layoutFeedback).visibility)
        // Measuring and laying out the list makes the RecyclerView create its row views so they
        // can be read and rated.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(
            listOf("Was the bus clean?", "Was the staff courteous?", "Did the bus leave on time?"),
            rows.map { it.requireViewById<TextView>(R.id.tvQuestion).text.toString() }
        )
        rows[0].requireViewById<RatingBar>(R.id.ratingBar).rating = 4f
        rows[2].requireViewById<RatingBar>(R.id.ratingBar).rating = 2f

        activity.requireViewById<View>(R.id.btnSubmit).performClick()
        awaitUntil { activity.isFinishing }
        // Ratings are keyed "1" to "3" in row order, and the untouched second row is sent as 0.0
        // rather than left out.
        assertEquals(mapOf("1" to 4.0, "2" to 0.0, "3" to 2.0), booking.ratings["TS1001"])
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast())
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        server.shutdown()
    }

    @Test
    fun aSubmitAfterAnOfflineStartStillGoesHome() {
        val (booking, server) = startBookingServer()
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val connectivity = shadowOf(manager)
        // The current network info is kept so it can be restored once setup has run offline.
        val online = manager.activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val intent = Intent(context, RateServiceActivity::class.java).putExtra(context.getString(R.string.PNR_NUMBER), "TS1001")
        val activity = Robolectric.buildActivity(RateServiceActivity::class.java, intent).setup().get()
        connectivity.setActiveNetworkInfo(online)

        activity.requireViewById<View>(R.id.btnSubmit).performClick()
        awaitUntil { activity.isFinishing }
        // No questions were loaded, so the submit sends an empty ratings map for the PNR and the
        // screen still goes home.
        assertEquals(emptyMap<String, Double>(), booking.ratings["TS1001"])
        server.shutdown()
    }
}
