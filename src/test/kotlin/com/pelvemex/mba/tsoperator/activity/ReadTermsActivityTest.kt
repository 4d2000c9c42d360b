/*
 * Opens the terms screen with text passed in the TERMS extra and checks that the text is shown as
 * given. It also checks that the toolbar title is the readTerms string and that the back button
 * finishes the screen.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.pelvemex.mba.tsoperator.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadTermsActivityTest {

    @Test
    fun showsTheTermsPassedInAndBackCloses() {
        val context = RuntimeEnvironment.getApplication()
        val intent = Intent(context, ReadTermsActivity::class.java)
            .putExtra(context.getString(R.string.TERMS), "Refer five friends to earn 50 miles.")
        val activity = Robolectric.buildActivity(ReadTermsActivity::class.java, intent).setup().get()
        val binding = activity.requireViewById<android.widget.TextView>(R.id.tvTerms)

        // The extra has no markup, so it is expected to appear unchanged.
        assertEquals("Refer five friends to earn 50 miles.", binding.text.toString())
        assertEquals(context.getString(R.string.readTerms), activity.requireViewById<android.widget.TextView>(R.id.tv_back).text.toString())
        activity.requireViewById<android.view.View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
