/*
 * Drives the offers screen against the server from startBookingServer, with a customer token set
 * by signIn that must come back as the Authorization header of the screen's request. One test
 * expects a single coupon row with the list layout shown. The other expects the empty state, with
 * the no-data text and promo image shown and the list layout hidden. It expects that state both
 * for a customer without offers and for a token the server does not know.
 */
package com.pelvemex.mba.tsoperator.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.CouponOffersAdapter
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.signIn
import com.pelvemex.mba.tsoperator.startBookingServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OffersActivityTest {

    @Test
    fun listsTheSignedInCustomersValidOffers() {
        val (_, server) = startBookingServer()
        signIn("tok-asha-5f2c")
        val activity = Robolectric.buildActivity(OffersActivity::class.java).setup().get()
        val list = activity.requireViewById<RecyclerView>(R.id.recycleRV)

        // The list fills only after the request returns, so the test polls until the adapter is
        // set and at least one row is laid out before it reads row 0.
        awaitUntil { list.adapter != null && list.childCount > 0 }
        assertEquals("tok-asha-5f2c", server.takeRequest().getHeader("Authorization"))
        assertTrue(list.adapter is CouponOffersAdapter)
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("MONSOON10", list.getChildAt(0).requireViewById<TextView>(R.id.tvCouponCode).text.toString())
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.parentLayout).visibility)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.tvNoData).visibility)
        server.shutdown()
    }

    @Test
    fun aCustomerWithoutOffersOrAnUnknownTokenGetsTheNoCouponsState() {
        val (_, server) = startBookingServer()
        // Both tokens share one server, so each takeRequest reads the request made by that pass's
        // screen, in order.
        for (token in listOf("tok-ravi-9d1e", "tok-nobody")) {
            signIn(token)
            val activity = Robolectric.buildActivity(OffersActivity::class.java).setup().get()
            val noData = activity.requireViewById<TextView>(R.id.tvNoData)

            awaitUntil { noData.visibility == View.VISIBLE }
            assertEquals(token, server.takeRequest().getHeader("Authorization"))
            assertEquals(activity.getString(R.string.no_coupons_available), noData.text.toString())
            assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.promoIV).visibility)
            assertEquals(View.GONE, activity.requireViewById<View>(R.id.parentLayout).visibility)
        }
        server.shutdown()
    }
}
