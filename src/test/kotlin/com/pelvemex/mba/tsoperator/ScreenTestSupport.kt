package com.pelvemex.mba.tsoperator

import android.os.Looper
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.stubs.BookingServer
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Starts the booking-server replacement on loopback and points APIClient at it. */
fun startBookingServer(): Pair<BookingServer, MockWebServer> {
    val booking = BookingServer()
    val server = MockWebServer().apply { dispatcher = booking; start() }
    APIClient.baseUrl = server.url("/").toString()
    return booking to server
}

/** Stores the login as the sign-in flow would, for the customer with this token. */
fun signIn(token: String) {
    val login = LoginModel().apply {
        body = LoginModel.Body().apply { customer = LoginModel.Customer().apply { authenticationToken = token } }
    }
    ModelPreferencesManager.putLoginResponse(login)
}

/** Runs the main looper until [done] holds, as replies arrive from the server's threads. */
fun awaitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}
