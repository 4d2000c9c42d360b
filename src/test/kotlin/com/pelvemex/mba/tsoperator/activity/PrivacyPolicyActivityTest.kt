/*
 * Checks that the privacy policy screen fetches /api/privacy_policy.json and loads the returned
 * HTML into its WebView. It also checks that the back key walks the WebView's history rather than
 * closing the screen. With the active network set to null, the screen loads nothing and only shows
 * a no-internet toast.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Context
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.startBookingServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyActivityTest {

    @Test
    fun showsThePolicyFromTheServerAndBackWalksThePageHistory() {
        val (_, server) = startBookingServer()
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        val webView = activity.requireViewById<WebView>(R.id.webView)

        awaitUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Privacy"))
        assertEquals("/api/privacy_policy.json", server.takeRequest().path)

        // The shadow WebView has no real history, so canGoBack is forced to true to take the
        // go-back branch of onKeyDown.
        shadowOf(webView).setCanGoBack(true)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        server.shutdown()
    }

    @Test
    fun withoutANetworkOnlyAToastShows() {
        val context = RuntimeEnvironment.getApplication()
        // No server is started here, since the offline branch only shows a toast and loads
        // nothing.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)!!).setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()

        assertNull(shadowOf(activity.requireViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No internet"))
    }
}
