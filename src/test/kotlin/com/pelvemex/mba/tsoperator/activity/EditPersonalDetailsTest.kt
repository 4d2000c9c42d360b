/*
 * Robolectric tests for the EditPersonalDetails screen, run against a stub booking server whose
 * replies are each held back 100 ms. setUp builds the stub and its MockWebServer, fills the shared
 * nationality list and turns on real spinner selection. tearDown undoes all three, because they
 * are global state that later tests would otherwise see. Each test signs in with one of three
 * tokens, launches the screen and waits in settle until requests stop arriving. It then drives
 * views, dialogs or a fake gallery provider and checks both the form and what the stub stored or
 * sent.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.pojo.angular_meta.Nationality
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.signIn
import com.pelvemex.mba.tsoperator.startBookingServer
import com.pelvemex.mba.tsoperator.stubs.BookingServer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class EditPersonalDetailsTest {

    /** The gallery's provider: the picked picture and its name (no type, so ImageView reads it as a stream). */
    class Gallery : ContentProvider() {
        /**
         * The test sets this before the screen opens the picked URI, and openFile hands it out
         * read-only.
         */
        var picture: File? = null
        override fun onCreate() = true
        /**
         * Every URI and selection gets the same single-row cursor with only the display-name
         * column, so the screen always reads the picked file's name as "beach.png".
         */
        override fun query(u: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("beach.png")) }
        override fun openFile(u: Uri, mode: String) = ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(u: Uri): String? = null
        /**
         * The write operations change nothing: insert returns no URI, and delete and update report
         * zero rows.
         */
        override fun insert(u: Uri, v: ContentValues?): Uri? = null
        override fun delete(u: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * These are the sessions of three customers the stub knows. From the tests: asha has mobile
     * 9876543210 and the place IN/KA/101, ravi has a placeholder email and no ID cards, and meera
     * lives in Nepal and has one passport.
     */
    private val asha = "tok-asha-5f2c"
    private val ravi = "tok-ravi-9d1e"
    private val meera = "tok-meera-2b7a"
    /**
     * Both are set in setUp from startBookingServer's pair. booking is the stub that holds
     * customers, sent OTPs and uploaded pictures, and server is the MockWebServer that answers
     * through it.
     */
    private lateinit var booking: BookingServer
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        startBookingServer().let { booking = it.first; server = it.second }
        // Replies take a while, as over a network, so the screen is laid out before each one is handled.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = booking.dispatch(request).setHeadersDelay(100, TimeUnit.MILLISECONDS)
        }
        // The nationality spinner takes its entries from this list, in this order. So position 0
        // is India and position 1 is Nepal, which the pick calls below rely on.
        AppData.nationalityList = mutableListOf("IN" to "India", "NP" to "Nepal")
            .map { (code, country) -> Nationality().apply { this.code = code; this.country = country } }.toMutableList()
        // A picked entry reaches the listener as on a device, with its view, after the next layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun tearDown() {
        // Shutting the server and resetting the global list and system property keeps one test's
        // state out of the next.
        server.shutdown()
        AppData.nationalityList = mutableListOf()
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }

    /** Starts the screen signed in with [token] and waits until its requests have all been answered. */
    private fun launch(token: String): EditPersonalDetails {
        // The session is stored before the activity is built, so the requests the screen sends
        // while it starts go out signed in as this customer.
        signIn(token)
        return Robolectric.buildActivity(EditPersonalDetails::class.java).setup().get().also { settle() }
    }

    /** Idles the main looper until no request has reached the server for a while. */
    private fun settle() {
        // seen starts at -1, so the first round always counts as a change and resets quiet. After
        // any change it takes six more rounds with the same count to make quiet reach 6 (> 5).
        // With 40 ms of sleep per round, that is at least 240 ms without a new request, longer
        // than the 100 ms reply delay.
        var seen = -1
        var quiet = 0
        awaitUntil {
            if (server.requestCount == seen) quiet++ else { seen = server.requestCount; quiet = 0 }
            Thread.sleep(40)
            quiet > 5
        }
    }

    /**
     * requireViewById throws when the id is not found, so a missing view fails the test right at
     * the lookup.
     */
    private fun <T : View> Activity.view(id: Int) = requireViewById<T>(id)
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    /**
     * This compares by the selected item's toString, so the assertions expect the adapter's items
     * to print as their place names.
     */
    private fun Activity.spinner(id: Int) = view<Spinner>(id).selectedItem.toString()
    private fun <T : View> AlertDialog.view(id: Int) = requireViewById<T>(id)

    private fun Activity.pick(spinnerId: Int, position: Int) {
        // With real spinner selection on, the listener only fires after the next layout, and
        // settle lets that layout and any request it starts finish.
        view<Spinner>(spinnerId).setSelection(position)
        settle()
    }

    /** The paths of the requests the server has taken since the last call. */
    private fun requestedPaths() = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.map { it.path!!.substringBefore('?') }.toList()

    private fun update(activity: Activity) {
        activity.view<View>(R.id.btnUpdate).performClick()
        // The tests read the stub right after this, so they rely on the screen finishing only once
        // the save has been answered.
        awaitUntil { activity.isFinishing }
    }

    @Test
    fun theProfileFillsTheFormAndNationalityStateCityAreChained() {
        val activity = launch(meera)

        assertTrue(activity.view<RadioButton>(R.id.rbFemale).isChecked)
        assertEquals(listOf("Meera", "Shah", "21/11/1995", "9700011122", "9700011123", "meera.shah@example.com", "7 Durbar Marg"),
            listOf(R.id.etName, R.id.etLastName, R.id.tvDob, R.id.etPhoneNumber, R.id.etEmergencyPhone, R.id.etEmail, R.id.etAddress)
                .map { activity.text(it) })
        // A real stored email is shown but cannot be focused, unlike ravi's placeholder in the
        // next test.
        assertFalse(activity.view<EditText>(R.id.etEmail).isFocusable)
        val cards = activity.view<RecyclerView>(R.id.spinnerIdCardNo)
        assertEquals(1, cards.adapter!!.itemCount)
        assertEquals("Passport", cards.getChildAt(0).requireViewById<TextView>(R.id.tvIdCardType).text)
        assertEquals(listOf("Nepal", "Bagmati", "Kathmandu"),
            listOf(R.id.spinnerNationality, R.id.spinnerState, R.id.spinnerCity).map { activity.spinner(it) })

        // This drains the requests made during launch, so the last assertion sees only those that
        // the pick causes.
        requestedPaths()
        // Position 0 is India, whose states load as Karnataka and Tamil Nadu, and the first city,
        // Bengaluru, gets selected.
        activity.pick(R.id.spinnerNationality, 0)
        assertEquals(listOf("Karnataka", "Tamil Nadu"), (0..1).map { activity.view<Spinner>(R.id.spinnerState).adapter.getItem(it).toString() })
        assertEquals("Bengaluru", activity.spinner(R.id.spinnerCity))
        // The new state spinner's first layout is no pick of its own: the cities are asked for once.
        assertEquals(listOf("/api/states.json", "/api/cities.json"), requestedPaths())
    }

    @Test
    fun aPlaceholderEmailIsShownEmptyAndEditableAndAnEmptyIdCardListHidesItsSection() {
        val activity = launch(ravi)

        val email = activity.view<EditText>(R.id.etEmail)
        assertEquals("", email.text.toString())
        assertTrue(email.isFocusable)
        assertEquals(View.GONE, activity.view<View>(R.id.layoutIdCard).visibility)
        // A saved place first in its list stays selected too.
        assertEquals(listOf("India", "Tamil Nadu", "Chennai"),
            listOf(R.id.spinnerNationality, R.id.spinnerState, R.id.spinnerCity).map { activity.spinner(it) })

        // The email typed into the once-empty field is what the stub stores on update.
        email.setText("ravi.kumar@example.com")
        update(activity)
        assertEquals("ravi.kumar@example.com", booking.customer(ravi)!!.email)
    }

    @Test
    fun updateSavesTheFormAndTheStoredLoginTakesTheNewNames() {
        val activity = launch(asha)
        activity.view<EditText>(R.id.etName).setText("Asha M")
        activity.view<EditText>(R.id.etLastName).setText("Rao-Iyer")
        activity.view<EditText>(R.id.etAddress).setText("14 Brigade Road")
        activity.view<EditText>(R.id.etEmail).setText("")

        update(activity)

        val saved = booking.customer(asha)!!
        assertEquals(listOf("Asha M", "Rao-Iyer", "14 Brigade Road", "asha.rao@example.com", "Mrs", "IN", "KA", "101"),
            listOf(saved.firstName, saved.lastName, saved.address, saved.email, saved.title, saved.nationalityId, saved.stateCode, saved.cityId))
        // The stored login response is updated too, so other screens reading it see the new names.
        val customer = ModelPreferencesManager.loginResponse!!.body!!.customer!!
        assertEquals("Asha M" to "Rao-Iyer", customer.firstName to customer.lastName)
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun singleLetterTitlesCheckTheirRadioAndGoBackAsFullTitles() {
        // The stub's record is changed before launch, so the screen loads the one-letter title
        // "M".
        booking.customer(asha)!!.title = "M"
        val activity = launch(asha)
        assertTrue(activity.view<RadioButton>(R.id.rbMale).isChecked)
        update(activity)
        assertEquals("Mr", booking.customer(asha)!!.title)

        // The second launch in the same test uses meera's session. Her one-letter title maps to
        // the female radio and saves as "Mrs".
        val female = launch(meera)
        assertTrue(female.view<RadioButton>(R.id.rbFemale).isChecked)
        update(female)
        assertEquals("Mrs", booking.customer(meera)!!.title)
    }

    @Test
    fun aStateChangeReloadsTheCitiesAndTheChosenCodesAreSaved() {
        val activity = launch(asha)

        // Asha's country is India, whose states are Karnataka and Tamil Nadu, so position 1 picks
        // Tamil Nadu. Its first city, Chennai, is saved with the codes TN and 201.
        activity.pick(R.id.spinnerState, 1)
        assertEquals("Chennai", activity.spinner(R.id.spinnerCity))
        update(activity)
        assertEquals("TN" to "201", booking.customer(asha)!!.let { it.stateCode to it.cityId })
    }

    @Test
    fun theDateDialogWritesTheDateOfBirthNoLaterThanToday() {
        val activity = launch(asha)

        activity.view<View>(R.id.tvDob).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val picker = dialog.requireViewById<DatePicker>(R.id.datePicker)
        // Only the day is compared, so a max date set at any time today passes. The locale is
        // fixed so the format does not depend on the machine.
        val day = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH)
        assertEquals(day.format(Date()), day.format(Date(picker.maxDate)))

        // Calendar months start at zero, so MAY (4) appears as "05" in the field.
        picker.updateDate(1992, Calendar.MAY, 9)
        dialog.requireViewById<View>(R.id.doneButton).performClick()
        assertEquals("09/05/1992", activity.text(R.id.tvDob))
        assertFalse(dialog.isShowing)
    }

    /** Opens the send-OTP dialog, sends [mobile] and returns the verify dialog that the reply opens. */
    private fun sendOtp(activity: Activity, mobile: String): AlertDialog {
        activity.view<View>(R.id.btnEditPhoneNumber).performClick()
        val send = ShadowAlertDialog.getLatestAlertDialog()
        send.view<EditText>(R.id.etMobileNumber).setText(mobile)
        send.view<View>(R.id.btnSendOtp).performClick()
        // Identity comparison waits for a different dialog to become the latest, which is the
        // verify dialog opened by the send reply.
        awaitUntil { ShadowAlertDialog.getLatestAlertDialog() !== send }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun theNewNumberIsVerifiedWithTheOtpAndResendOpensNoSecondDialog() {
        val activity = launch(asha)
        val verify = sendOtp(activity, "9000011111")

        val timer = verify.view<TextView>(R.id.otpTimer)
        val resend = verify.view<View>(R.id.btnResendOtp)
        // After 29 seconds the countdown still shows and resend stays hidden. Two more seconds (31
        // in all) swap them, so the countdown ends between 29 and 31 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(View.VISIBLE to View.INVISIBLE, timer.visibility to resend.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE to View.VISIBLE, timer.visibility to resend.visibility)

        // getValue throws if no OTP was sent to the number. Clearing the map lets the wait below
        // detect the resend.
        val first = booking.sentOtps.getValue("9000011111")
        booking.sentOtps.clear()
        // The resend must not show another dialog, must keep the same verify dialog on top, and
        // must restart the countdown so the timer is no longer GONE.
        val dialogs = ShadowDialog.getShownDialogs().size
        resend.performClick()
        awaitUntil { "9000011111" in booking.sentOtps }
        settle()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertSame(verify, ShadowAlertDialog.getLatestAlertDialog())
        assertNotEquals(View.GONE, timer.visibility)

        // Only the resent code is accepted here, and it must differ from the first one.
        verify.view<EditText>(R.id.etOtp).setText(booking.sentOtps.getValue("9000011111").also { assertNotEquals(first, it) })
        verify.view<View>(R.id.btnVerifyOtp).performClick()
        awaitUntil { !verify.isShowing }

        // The new number must reach all three places: the stub, the form field and the stored
        // login.
        assertEquals(listOf("9000011111", "9000011111", "9000011111"), listOf(booking.customer(asha)!!.mobileNumber,
            activity.text(R.id.etPhoneNumber), ModelPreferencesManager.loginResponse!!.body!!.customer!!.mobileNumber))
        assertEquals("Mobile number updated successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aWrongOtpGetsTheServersMessageAndKeepsTheNumber() {
        val activity = launch(asha)
        val verify = sendOtp(activity, "9000011111")

        // This is a code the stub turns down, and its reply message becomes the toast.
        verify.view<EditText>(R.id.etOtp).setText("000000")
        verify.view<View>(R.id.btnVerifyOtp).performClick()
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }

        assertTrue(verify.isShowing)
        // 9876543210 is asha's number before the change, and it is kept both on the server and in
        // the form.
        assertEquals("9876543210" to "9876543210", booking.customer(asha)!!.mobileNumber to activity.text(R.id.etPhoneNumber))
    }

    @Test
    fun aPickedPictureIsShownUploadedAndLaterServedAsTheProfilePicture() {
        // A 64×64 PNG is encoded in memory, and these exact bytes must come back from the upload.
        val bytes = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val gallery = Robolectric.buildContentProvider(Gallery::class.java).create("gallery.test").get()
        gallery.picture = File.createTempFile("beach", ".png").apply { writeBytes(bytes) }
        val activity = launch(asha)

        activity.view<View>(R.id.layoutProfilePic).performClick()
        // The click starts a pick for a result. The test answers it directly with receiveResult
        // instead of running a gallery.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery.test/images/7")))
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Profile picture updated successfully" }

        assertArrayEquals(bytes, booking.pictures.getValue("/uploads/profile_pics/1-1.png"))
        assertEquals(server.url("/uploads/profile_pics/1-1.png").toString(), booking.customer(asha)!!.profilePic)

        // The relaunch must load the saved picture from the server. The sequence takes every
        // request still queued, including those of the first launch. The one-second timeout gives
        // the image request time to arrive, and the list is printed if the assertion fails.
        launch(asha)
        val paths = generateSequence { server.takeRequest(1, TimeUnit.SECONDS) }.map { it.path }.toList()
        assertTrue(paths.toString(), "/uploads/profile_pics/1-1.png" in paths)
    }
}
