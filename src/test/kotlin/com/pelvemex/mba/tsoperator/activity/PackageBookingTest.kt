/*
 * Fills in and submits the package enquiry screen, then checks what the booking server records.
 * launch turns an optional string resource into an intent extra whose key is that string's text
 * and whose value is true, and that extra selects the package kind. captcha reads the screen's
 * private mathCaptcha field by reflection and result solves its question, so fill can type a
 * correct answer along with the other fields. Tests then click submit and inspect
 * booking.enquiries, the latest toast, the captcha image and whether the screen is finishing.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.startBookingServer
import com.pelvemex.mba.tsoperator.util.captcha.MathCaptcha
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PackageBookingTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * A null flag puts no extra, and the screen then shows the tour package.
     */
    private fun launch(flag: Int?): PackageBooking {
        val intent = Intent(context, PackageBooking::class.java)
        flag?.let { intent.putExtra(context.getString(it), true) }
        return Robolectric.buildActivity(PackageBooking::class.java, intent).setup().get()
    }

    /** The screen keeps its captcha private; only its drawn question is read from it. */
    private fun captcha(activity: PackageBooking) = PackageBooking::class.java.getDeclaredField("mathCaptcha")
        .apply { isAccessible = true }.get(activity) as MathCaptcha

    /**
     * The question is three space-separated tokens. For "12 + 5" this gives 17, and for "9 - 4" it
     * gives 5, since any operator other than "+" is subtracted.
     */
    private fun result(captcha: MathCaptcha): Int {
        val (a, op, b) = captcha.question.split(" ")
        return if (op == "+") a.toInt() + b.toInt() else a.toInt() - b.toInt()
    }

    private fun PackageBooking.type(id: Int, text: String) = requireViewById<EditText>(id).setText(text)

    private fun PackageBooking.fill(phone: String = "9876543210") {
        type(R.id.etPackName, "Asha Rao"); type(R.id.etPackPhone, phone); type(R.id.etPackEmail, "asha@example.com")
        type(R.id.etPackFrom, "Bengaluru"); type(R.id.etPackTo, "Mysuru"); type(R.id.etPackseat, "30")
        // The captcha is read at call time, so the answer matches the one currently drawn; an
        // answer typed before a redraw goes stale.
        type(R.id.verificationAnsw, result(captcha(this)).toString())
    }

    @Test
    fun aBusHireEnquiryIsRefusedWithoutAPhoneThenPostedAndTheScreenCloses() {
        val (booking, server) = startBookingServer()
        val activity = launch(R.string.bushirepackage)
        assertEquals("Bus Hire Package", activity.requireViewById<TextView>(R.id.tv_back).text.toString())

        activity.fill(phone = "")
        activity.requireViewById<TextView>(R.id.packaeSubmit).performClick()
        // With no phone the request still reaches the server, which refuses it: one request is
        // counted, one toast is shown, no enquiry is stored and the screen stays open.
        awaitUntil { server.requestCount == 1 && ShadowToast.shownToastCount() == 1 }
        assertEquals("Please enter the mobile number", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertTrue(booking.enquiries.isEmpty())

        activity.type(R.id.etPackPhone, "9876543210")
        activity.requireViewById<TextView>(R.id.packaeSubmit).performClick()
        awaitUntil { activity.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thank you for posting"))
        val enquiry = booking.enquiries.single()
        assertEquals(1, enquiry["package_type"].asInt)
        assertEquals("Asha Rao", enquiry["passenger_name"].asString)
        assertEquals("9876543210", enquiry["mobile_number"].asString)
        assertEquals("30", enquiry["no_of_seats"].asString)
        assertEquals(0, enquiry["bus_type"].asInt) // AC, the spinner's first item
        server.shutdown()
    }

    @Test
    fun aWrongAnswerMarksTheFieldAndDrawsANewCaptchaAsRefreshDoes() {
        val (_, server) = startBookingServer()
        val activity = launch(R.string.bushirepackage)
        val image = activity.requireViewById<ImageView>(R.id.ivMathCaptcha)
        val first = captcha(activity)
        assertSame(first.image, (image.drawable as BitmapDrawable).bitmap)

        activity.fill()
        // Adding one to the correct result guarantees a mismatch.
        activity.type(R.id.verificationAnsw, (result(first) + 1).toString())
        activity.requireViewById<TextView>(R.id.packaeSubmit).performClick()
        assertEquals("Captcha does not match", activity.requireViewById<EditText>(R.id.verificationAnsw).error)
        val second = captcha(activity)
        assertNotSame(first, second)
        // Each redraw must also swap the bitmap in the image view, so the picture shown belongs to
        // the captcha now being checked.
        assertSame(second.image, (image.drawable as BitmapDrawable).bitmap)

        activity.requireViewById<TextView>(R.id.refreshBtn).performClick()
        assertNotSame(second, captcha(activity))
        assertSame(captcha(activity).image, (image.drawable as BitmapDrawable).bitmap)
        // A wrong answer or a refresh is handled on the device: no request is sent and the screen
        // stays open.
        assertEquals(0, server.requestCount)
        assertFalse(activity.isFinishing)
        server.shutdown()
    }

    @Test
    fun thePackageKindComesFromTheExtras() {
        val (booking, server) = startBookingServer()
        // Each row destructures as flag, toolbar title, type label and expected package_type. The
        // car flag gives 2 and no flag gives 4.
        for ((flag, title, label, kind) in listOf(
            listOf(R.string.carhirepackage, "Car Hire Package", "Car Type", 2),
            listOf(null, "Tour Package", "Bus Type", 4)
        )) {
            val activity = launch(flag as Int?)
            assertEquals(title, activity.requireViewById<TextView>(R.id.tv_back).text.toString())
            assertEquals(label, activity.requireViewById<TextView>(R.id.textBustype).text.toString())
            activity.fill()
            activity.requireViewById<TextView>(R.id.packaeSubmit).performClick()
            awaitUntil { activity.isFinishing }
            // Enquiries accumulate on the shared server across passes, so the latest one belongs
            // to this pass.
            assertEquals(kind, booking.enquiries.last()["package_type"].asInt)
        }
        server.shutdown()
    }
}
