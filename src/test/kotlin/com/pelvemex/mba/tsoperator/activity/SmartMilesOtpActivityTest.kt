/*
 * Covers transferring smart miles by OTP from the signed-in customer to another mobile number.
 * JUnit builds a new test instance for each test, so every test gets its own booking server and a
 * screen launched with id 7001 and 120.0 points. Entering a number and pressing sendOTP requests
 * an OTP, after which the button reads approve. Pressing it again with the OTP submits the
 * transfer, and the result appears in an alert dialog; either of its buttons closes the screen. A
 * sixty-second timer hides the resend link until it runs out.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.signIn
import com.pelvemex.mba.tsoperator.startBookingServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmartMilesOtpActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private val server = startBookingServer()
    private val booking = server.first
    /**
     * The screen is built inside this initializer, after signIn, once per test instance.
     */
    private val activity = run {
        signIn("tok-asha-5f2c")
        val intent = Intent(context, SmartMilesOtpActivity::class.java).putExtra("id", 7001).putExtra("points", 120.0)
        Robolectric.buildActivity(SmartMilesOtpActivity::class.java, intent).setup().get()
    }

    private fun view(id: Int) = activity.requireViewById<TextView>(id)
    private fun shown(id: Int) = activity.requireViewById<View>(id).visibility == View.VISIBLE
    private fun miles(mobile: String) = booking.customerByMobile(mobile)!!.smartMiles.points

    private fun sendOtp(mobile: String) {
        activity.requireViewById<EditText>(R.id.etPhoneNumber).setText(mobile)
        view(R.id.sendOTP).performClick()
    }

    private fun approve(otp: String): AlertDialog {
        activity.requireViewById<EditText>(R.id.etOtp).setText(otp)
        view(R.id.sendOTP).performClick()
        awaitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun theOtpSentToTheNumberMovesThePointsAndOkClosesTheScreen() {
        assertEquals("120.0 " + context.getString(R.string.points), view(R.id.smartMilePointsTextView).text.toString())
        sendOtp("9700011122")
        awaitUntil { view(R.id.sendOTP).text.toString() == context.getString(R.string.approve) }
        assertTrue(shown(R.id.otpDetailsLayout) && shown(R.id.otpTimer) && !shown(R.id.resendOtp))

        // booking.sentOtps records the code the server sent to each number, so the test can type
        // the real OTP.
        val dialog = approve(booking.sentOtps.getValue("9700011122"))
        assertEquals("120.0 smart miles transferred to Meera Shah", shadowOf(dialog).message.toString())
        // All 120.0 points move: the sender drops from 120.0 to 0.0 and the receiver rises from
        // 40.5 to 160.5.
        assertEquals(0.0 to 160.5, miles("9876543210") to miles("9700011122"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the dialog's click handling before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        server.second.shutdown()
    }

    @Test
    fun anUnknownNumberOrAWrongOtpGetsTheServersMessageAndMovesNothing() {
        sendOtp("9000000000")
        awaitUntil { ShadowToast.getTextOfLatestToast() == "No customer is registered with mobile number 9000000000" }
        // After a refused send the button still reads send OTP, so no approve step is offered.
        assertEquals(context.getString(R.string.send_otp), view(R.id.sendOTP).text.toString())

        sendOtp("9700011122")
        awaitUntil { view(R.id.sendOTP).text.toString() == context.getString(R.string.approve) }
        // Choosing whichever of the two codes differs from the one sent guarantees a wrong OTP.
        val dialog = approve(if (booking.sentOtps["9700011122"] == "111111") "222222" else "111111")
        assertEquals("Invalid OTP, no smart miles were transferred", shadowOf(dialog).message.toString())
        assertEquals(120.0 to 40.5, miles("9876543210") to miles("9700011122"))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        server.second.shutdown()
    }

    @Test
    fun theResendLinkReturnsWhenTheSixtySecondTimerEndsAndSendsANewOtp() {
        sendOtp("9700011122")
        awaitUntil { view(R.id.sendOTP).text.toString() == context.getString(R.string.approve) }
        // Advancing the main looper clock by 59 seconds and then 2 more brackets the sixty-second
        // timer: the link is hidden just before it ends and shown after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertFalse(shown(R.id.resendOtp))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(shown(R.id.resendOtp) && !shown(R.id.otpTimer))

        view(R.id.resendOtp).performClick()
        assertTrue(shown(R.id.otpTimer) && !shown(R.id.resendOtp))
        // There are two requests: the first OTP send and the one made by resend.
        awaitUntil { server.second.requestCount == 2 }
        server.second.shutdown()
    }
}
