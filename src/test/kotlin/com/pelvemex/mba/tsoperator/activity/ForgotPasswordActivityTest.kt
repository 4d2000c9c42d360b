/*
 * Robolectric tests for ForgotPasswordActivity, covering the email path, the OTP reset by mobile,
 * local validation and the screen's links. A fresh screen is built for each test when JUnit
 * creates the class instance, before the test starts its own stub server. Each test that starts a
 * server shuts it down itself at the end. Results are read from toasts, alert dialogs, view
 * visibility and the next started activity.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.startBookingServer
import com.pelvemex.mba.tsoperator.stubs.BookingServer
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes one instance per test, so every test gets a new screen. The server started later
     * in the test is in place before any click sends a request.
     */
    private val activity = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()

    private fun type(id: Int, text: String) = activity.requireViewById<EditText>(id).setText(text)
    private fun click(id: Int) = activity.requireViewById<View>(id).performClick()
    private fun shown(id: Int) = activity.requireViewById<View>(id).visibility == View.VISIBLE
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * nextStartedActivity takes the intent off the queue, and !! fails the test if no activity was
     * started.
     */
    private fun started() = shadowOf(activity).nextStartedActivity.component!!.className

    private fun generateOtp(identifier: String) {
        type(R.id.etEmailMobile, identifier)
        click(R.id.btnGenerateOtp)
    }

    /** Asks for an OTP for Asha's number, as a person would, and waits for the reset form. */
    private fun openResetForm(): Pair<BookingServer, MockWebServer> {
        val (booking, server) = startBookingServer()
        generateOtp("9876543210")
        // The reset form only appears once the stub has answered the OTP request.
        awaitUntil { shown(R.id.layoutResetPassword) }
        return booking to server
    }

    @Test
    fun byEmailAKnownAddressGetsTheInstructionsDialogAndAnUnknownOneTheServersMessage() {
        val (_, server) = startBookingServer()
        generateOtp("nobody@example.com")
        // For an unknown address the toast shows the server's own message.
        awaitUntil { toast() == "No account is registered with e-mail nobody@example.com" }

        generateOtp("asha.rao@example.com")
        awaitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(context.getString(R.string.passwordResetInstructionSent), shadowOf(dialog).message.toString())
        assertTrue(shown(R.id.mainLayout))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the positive button's handler start MainActivity and finish
        // the screen.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(activity.isFinishing)
        server.shutdown()
    }

    @Test
    fun byMobileTheOtpFromTheSmsResetsThePasswordAndAWrongOneIsRefused() {
        val (booking, server) = openResetForm()
        assertTrue(!shown(R.id.mainLayout) && !shown(R.id.btnGenerateOtp))
        val otp = booking.sentOtps.getValue("9876543210")
        type(R.id.etPassword, "newpass123")
        type(R.id.etConfirmPassword, "newpass123")

        // This picks a code sure to be wrong: if the sent OTP is 111111 it sends 222222, otherwise
        // 111111.
        type(R.id.etOtp, if (otp == "111111") "222222" else "111111")
        click(R.id.btnResetSubmit)
        awaitUntil { toast() == "Invalid OTP" }
        // asha@2024 is the password before the reset, and the refused OTP leaves it unchanged.
        assertEquals("asha@2024", booking.customerByMobile("9876543210")!!.password)

        type(R.id.etOtp, otp)
        click(R.id.btnResetSubmit)
        awaitUntil { toast() == context.getString(R.string.passwordChangedSuccess) }
        assertEquals("newpass123", booking.customerByMobile("9876543210")!!.password)
        assertEquals(MainActivity::class.java.name, started())
        server.shutdown()
    }

    @Test
    fun resetChecksRunInOrderAndSendNothingUntilAllPass() {
        val (_, server) = openResetForm()
        // The toast is read right away without waiting, since these checks run on the device
        // before any request.
        fun submit(otp: String, password: String, confirm: String): String {
            type(R.id.etOtp, otp)
            type(R.id.etPassword, password)
            type(R.id.etConfirmPassword, confirm)
            click(R.id.btnResetSubmit)
            return toast()
        }
        // Each case passes every earlier check and fails exactly the next one: empty OTP, empty
        // password, a seven-character password, empty confirmation and a mismatch. So "abc1234" is
        // too short, while "abcd1234" passes.
        assertEquals(context.getString(R.string.pleaseEnterOtp), submit("", "", "x"))
        assertEquals(context.getString(R.string.pleaseEnterNewPassword), submit("123456", "", "x"))
        assertEquals(context.getString(R.string.passwordLength8Characters), submit("123456", "abc1234", ""))
        assertEquals(context.getString(R.string.pleaseEnterConfirmPassword), submit("123456", "abcd1234", ""))
        assertEquals(context.getString(R.string.passwordConfirmMismatch), submit("123456", "abcd1234", "abcd1235"))
        // The single request is the OTP generation in openResetForm, and no submit reached the
        // server.
        assertEquals(1, server.requestCount)
        server.shutdown()
    }

    @Test
    fun aShortMobileNumberOrAnInvalidEmailIsRefusedBeforeAnyRequest() {
        val (_, server) = startBookingServer()
        generateOtp("98765")
        // Five digits are refused with a message naming the ten digits required.
        assertEquals(context.getString(R.string.pleaseEnter) + " 10 " + context.getString(R.string.digitMobileNumber), toast())
        generateOtp("asha.rao@example")
        assertEquals(context.getString(R.string.enterValidEmail), toast())
        assertEquals(0, server.requestCount)
        server.shutdown()
    }

    @Test
    fun theToggleSwapsButtonTextAndHintAndTheLinksReplaceTheScreen() {
        val toggle = activity.requireViewById<Button>(R.id.btnLoginWithOtp)
        val field = activity.requireViewById<TextInputLayout>(R.id.txtInputMobile)
        // The first click switches to mobile mode, and the second restores the email text and
        // hint.
        click(R.id.btnLoginWithOtp)
        assertEquals(context.getString(R.string.loginWithUsername) to context.getString(R.string.mobileNumber),
            toggle.text.toString() to field.hint.toString())
        click(R.id.btnLoginWithOtp)
        assertEquals(context.getString(R.string.loginWithOtp) to context.getString(R.string.email_id),
            toggle.text.toString() to field.hint.toString())

        click(R.id.tv_having_account)
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(activity.isFinishing)
        // The first screen is already finishing, so a second one is built to test the sign-up
        // link.
        val other = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        other.requireViewById<View>(R.id.tvSignUp).performClick()
        assertEquals(SignupActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
        assertTrue(other.isFinishing)
    }
}
