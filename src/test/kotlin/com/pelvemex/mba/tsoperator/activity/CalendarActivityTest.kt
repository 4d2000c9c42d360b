/*
 * Tests CalendarActivity under Robolectric, launching it with extras keyed by the text of string
 * resources. One test reads the CalendarView's private calendarProperties to check the minimum and
 * maximum date each mode sets. The others tap real grid cells, checking that the tapped day comes
 * back as "dd-MM-yyyy" or that a day before the minimum is refused. Dates are compared as
 * "yyyy-MM-dd" text, so the time of day never matters.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.utils.CalendarProperties
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalendarActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each pair is a resource id and a value, and the key is that resource's text. setup() runs
     * the activity until it is resumed and visible.
     */
    private fun launch(vararg extras: Pair<Int, String>): CalendarActivity {
        val intent = Intent(context, CalendarActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(context.getString(key), value) }
        return Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
    }

    private fun calendarView(activity: Activity) = activity.requireViewById<CalendarView>(R.id.calendarView)

    /**
     * calendarProperties is private in the library, so reflection opens it; an unset bound comes
     * back as null.
     */
    private fun range(activity: Activity): Pair<String?, String?> {
        val field = CalendarView::class.java.getDeclaredField("calendarProperties").apply { isAccessible = true }
        val properties = field.get(calendarView(activity)) as CalendarProperties
        return day(properties.minimumDate) to day(properties.maximumDate)
    }

    private fun day(calendar: Calendar?) = calendar?.let { SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(it.time) }

    /**
     * Gives today moved by amount units of field. For example, (Calendar.YEAR, -10) gives the same
     * day ten years back.
     */
    private fun fromToday(field: Int, amount: Int) = day(Calendar.getInstance().apply { add(field, amount) })

    /** Taps the cell of the shown month page that [pick] chooses, as a person would; returns its day. */
    private fun tap(activity: Activity, pick: (List<Date>) -> Int): Calendar {
        // Several month grids exist at once, and the shown one is the grid whose cell 15 falls in
        // the page's month. The first row holds day 1 at a position from 0 to 6, so cell 15 is day
        // 10 to 16. That cell is always inside its own month, while edge cells may belong to
        // neighbouring months.
        val pageMonth = calendarView(activity).currentPageDate.get(Calendar.MONTH)
        val grid = grids(calendarView(activity)).first {
            it.childCount > 15 && Calendar.getInstance().apply { time = it.adapter.getItem(15) as Date }.get(Calendar.MONTH) == pageMonth
        }
        // pick gets every cell's date in order and returns a position; for example, it.lastIndex
        // picks the last cell.
        val position = pick((0 until grid.count).map { grid.adapter.getItem(it) as Date })
        // Goes through the grid's item-click listener, as a touch would.
        grid.performItemClick(grid.getChildAt(position), position, grid.adapter.getItemId(position))
        return Calendar.getInstance().apply { time = grid.adapter.getItem(position) as Date }
    }

    private fun grids(view: View): List<GridView> = when (view) {
        is GridView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { grids(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun eachModeSetsItsRange() {
        // The default and ONWARDS_DATE modes end advanceBookingDays after today, here 30 days.
        AppData.advanceBookingDays = 30
        val today = day(Calendar.getInstance())
        // SIGNUP has no minimum and a fixed maximum, whatever value it carries.
        assertEquals(null to "2015-06-15", range(launch(R.string.SIGNUP to "")))
        // PASSPORT with the issue-date text allows ten years back to today. Any other value, here
        // "expiry", allows today to ten years ahead.
        assertEquals(fromToday(Calendar.YEAR, -10) to today,
            range(launch(R.string.PASSPORT to context.getString(R.string.PASSPORT_ISSUE_DATE))))
        assertEquals(today to fromToday(Calendar.YEAR, 10), range(launch(R.string.PASSPORT to "expiry")))
        assertEquals(today to fromToday(Calendar.YEAR, 2), range(launch(R.string.MODIFY_TICKETS to "modify")))
        assertEquals(fromToday(Calendar.YEAR, -2) to fromToday(Calendar.YEAR, 2), range(launch(R.string.viewTicket to "view")))
        // ONWARDS_DATE is read as dd-MM-yyyy and becomes the minimum. JOURNEY_DATE is read as
        // yyyy-MM-dd, becomes the minimum and leaves no maximum.
        assertEquals("2030-03-05" to fromToday(Calendar.DATE, 30), range(launch(R.string.ONWARDS_DATE to "05-03-2030")))
        assertEquals("2030-03-05" to null, range(launch(R.string.JOURNEY_DATE to "2030-03-05")))
        assertEquals(today to fromToday(Calendar.DATE, 30), range(launch()))
    }

    @Test
    fun theTappedDayComesBackAsTheResult() {
        // With TRIP_TYPE Single, the header asks for the onward date.
        val activity = launch(R.string.TRIP_TYPE to "Single")
        assertEquals(context.getString(R.string.selectOnwardDate), activity.requireViewById<TextView>(R.id.tv_back).text.toString())

        val tapped = tap(activity) { it.lastIndex }

        // The result holds RESULT_OK, the tapped day as dd-MM-yyyy under CALENDER_DATE, and the
        // screen's name under SCREEN_TAG. The activity then finishes.
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(tapped.time),
            result.getStringExtra(context.getString(R.string.CALENDER_DATE)))
        assertEquals("CalendarActivity", result.getStringExtra(context.getString(R.string.SCREEN_TAG)))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aDayBeforeTheMinimumIsIgnoredUnlessAModifyTypeIsGiven() {
        val firstOfMarch = { days: List<Date> -> days.indexOfFirst { day(Calendar.getInstance().apply { time = it }) == "2030-03-01" } }

        // The minimum is 15 March 2030 and the shown page is March, so 1 March lies before the
        // minimum. The tap is ignored: there is no result and the activity stays open.
        val journey = launch(R.string.JOURNEY_DATE to "2030-03-15")
        tap(journey, firstOfMarch)
        assertFalse(journey.isFinishing)
        assertNull(shadowOf(journey).resultIntent)

        // Adding MODIFY_TICKETS_TYPE lets that same day through as the result, 01-03-2030.
        val modify = launch(R.string.JOURNEY_DATE to "2030-03-15", R.string.MODIFY_TICKETS_TYPE to "pre_post")
        tap(modify, firstOfMarch)
        assertEquals("01-03-2030", shadowOf(modify).resultIntent.getStringExtra(context.getString(R.string.CALENDER_DATE)))
    }
}
