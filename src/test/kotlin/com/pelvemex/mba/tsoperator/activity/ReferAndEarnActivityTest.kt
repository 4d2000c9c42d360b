/*
 * Tests the refer-and-earn screen, which requests the signed-in customer's referral details with
 * the token as the Authorization header. launch starts a fresh booking server, signs in, builds
 * the screen and waits for the reply. It stores the server in a field that stop shuts down after
 * each test, so every test must call launch first. Three tokens give three answers: a referral
 * code with its copy, share, terms and how-it-works actions, a zero amount that shows the
 * launching-soon layout, and a false status whose message is shown as a toast.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.signIn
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReferAndEarnActivityTest {

    private lateinit var server: MockWebServer

    @After
    fun stop() = server.shutdown()

    private fun launch(token: String): ReferAndEarnActivity {
        server = startBookingServer().second
        signIn(token)
        val activity = Robolectric.buildActivity(ReferAndEarnActivity::class.java).setup().get()
        // The progress bar hides once the reply is handled, so waiting for a request and a hidden
        // bar means the layouts are final.
        awaitUntil { server.requestCount > 0 && activity.requireViewById<View>(R.id.progressBar).visibility == View.GONE }
        assertEquals(token, server.takeRequest().getHeader("Authorization"))
        return activity
    }

    private fun ReferAndEarnActivity.visibility(id: Int) = requireViewById<View>(id).visibility

    @Test
    fun showsTheCodeAndCopiesSharesAndOpensTermsAndHowItWorks() {
        val activity = launch("tok-asha-5f2c")
        assertEquals("ASHA50", activity.requireViewById<TextView>(R.id.tvReferralCode).text.toString())
        assertEquals(View.VISIBLE, activity.visibility(R.id.layoutReferearnDetails))
        assertEquals(View.GONE, activity.visibility(R.id.layoutLaunchingsoon))

        activity.requireViewById<View>(R.id.img_copy_code).performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("ASHA50", clipboard.primaryClip!!.getItemAt(0).text.toString())

        activity.requireViewById<View>(R.id.btn_share).performClick()
        // Share opens a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Book your bus tickets with my code ASHA50 and get 50 off.", share.getStringExtra(Intent.EXTRA_TEXT))

        activity.requireViewById<View>(R.id.tvReadTerms).performClick()
        val terms = shadowOf(activity).nextStartedActivity
        assertEquals(ReadTermsActivity::class.java.name, terms.component!!.className)
        // The terms are passed on as the raw HTML string the server returned, for
        // ReadTermsActivity to show.
        assertEquals("<p>The reward is credited after your friend's first trip.</p>",
            terms.getStringExtra(activity.getString(R.string.TERMS)))

        activity.requireViewById<View>(R.id.tvKnowMore).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Share your code. Your friend books with it. You both get 50.",
            shadowOf(dialog).message.toString().trim())
    }

    @Test
    fun aZeroAmountShowsLaunchingSoon() {
        // This customer's reward amount is zero.
        val activity = launch("tok-ravi-9d1e")
        assertEquals(View.GONE, activity.visibility(R.id.layoutReferearnDetails))
        assertEquals(View.VISIBLE, activity.visibility(R.id.layoutLaunchingsoon))
    }

    @Test
    fun statusFalseToastsTheServersMessageAndLeavesTheLayouts() {
        val activity = launch("tok-meera-2b7a")
        assertEquals("Refer and earn is not available for your account", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.visibility(R.id.layoutReferearnDetails))
        assertEquals(View.GONE, activity.visibility(R.id.layoutLaunchingsoon))
        // With status false the screen only shows a toast: the details layout keeps its default
        // visibility and the code stays empty.
        assertEquals("", activity.requireViewById<TextView>(R.id.tvReferralCode).text.toString())
    }
}
