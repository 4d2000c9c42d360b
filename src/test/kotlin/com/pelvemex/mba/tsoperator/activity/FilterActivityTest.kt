/*
 * Robolectric tests for FilterActivity, with each search launched by intent extras against the
 * stub booking server. launch adds the fixed search extras, and for city 101 it waits until the
 * boarding and dropping points have loaded. row lays out a RecyclerView by hand so its rows can be
 * found, tapped or read. apply presses Apply and returns the result intent, whose extras are
 * looked up by string-resource keys and cast back to FilterBy or BusType lists. The one global
 * setting changed by a test, AppData.subDomainName, is reset in stopServer together with the
 * server shutdown.
 */
package com.pelvemex.mba.tsoperator.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.awaitUntil
import com.pelvemex.mba.tsoperator.pojo.bus_type.BusType
import com.pelvemex.mba.tsoperator.pojo.filter_by.FilterBy
import com.pelvemex.mba.tsoperator.startBookingServer
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FilterActivityTest {

    /**
     * The application context is used to resolve the string-resource names of the intent extras.
     */
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: MockWebServer

    @Before
    fun startServer() {
        // Only the server is kept, because these tests check results through the returned intent
        // and never through the stub.
        server = startBookingServer().second
    }

    @After
    fun stopServer() {
        // One test switches to the abc subdomain, which renames bus types. The value is global, so
        // it is reset here.
        AppData.subDomainName = ""
        server.shutdown()
    }

    /** A search from city 101 to city 201 on 2030-03-05, plus [extras]; waits for the points. */
    private fun launch(extras: Intent = Intent(), boardingId: String = "101"): Activity {
        // The caller's extras go in first, so the fixed search extras added after them replace any
        // keys they share.
        val intent = Intent(context, FilterActivity::class.java).putExtras(extras)
            .putExtra("journey_date", "2030-03-05").putExtra("boarding_id", boardingId).putExtra("dropping_id", "201")
            .putExtra(context.getString(R.string.BOARDING_DESTINATION), "Bengaluru - Chennai")
        val activity = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        // The wait only applies to city 101, whose second dropping point shows up once the points
        // are loaded. Other ids, such as 999 below, may never show rows, so waiting would never
        // end.
        if (boardingId == "101") awaitUntil { row(activity, R.id.droppingRB, 1) != null }
        return activity
    }

    private fun row(activity: Activity, list: Int, position: Int): View? {
        val rv = activity.requireViewById<RecyclerView>(list)
        // measure(0, 0) passes UNSPECIFIED specs, and the 1000×5000 layout is large enough for
        // every row to be bound. Until then, findViewHolderForAdapterPosition returns null, and
        // launch polls that null.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 5000)
        return rv.findViewHolderForAdapterPosition(position)?.itemView
    }

    /**
     * The !! fails the test at once when the row is not laid out.
     */
    private fun tap(activity: Activity, list: Int, position: Int) = row(activity, list, position)!!.performClick()
    private fun tap(activity: Activity, id: Int) = activity.requireViewById<View>(id).performClick()
    private fun shown(activity: Activity, id: Int) = activity.requireViewById<View>(id).visibility == View.VISIBLE
    private fun text(view: View?, id: Int) = view!!.requireViewById<TextView>(id).text.toString()
    private fun checked(activity: Activity, list: Int, position: Int) =
        row(activity, list, position)!!.requireViewById<CheckBox>(R.id.cbPoint).isChecked

    private fun apply(activity: Activity): Intent {
        tap(activity, R.id.btnApply)
        // The result code is checked before the intent is returned, so every caller also asserts
        // that Apply set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    /**
     * The extra must be a list of FilterBy, otherwise the cast throws. Only each slot's time label
     * is kept.
     */
    private fun Intent.times(key: Int) =
        (getSerializableExtra(context.getString(key)) as ArrayList<*>).map { (it as FilterBy).time }

    private fun Intent.busTypes(key: Int) =
        (getSerializableExtra(context.getString(key)) as ArrayList<*>).map { (it as BusType).busType }

    /** Late departure, 06-12 out, 18-24 in, sleeper + AC, Silk Board (12) and Koyambedu (21). */
    private fun choose(activity: Activity) {
        tap(activity, R.id.rvSortOptions, 2)
        tap(activity, R.id.rvDeparture, 1)
        tap(activity, R.id.rvArrival, 3)
        tap(activity, R.id.layout_sleeper_unselected)
        tap(activity, R.id.layout_ac_unselected)
        tap(activity, R.id.boardingRB, 1)
        tap(activity, R.id.droppingRB, 0)
    }

    @Test
    fun filtersASearchAndApplyReturnsTheChoices() {
        // The single-bus-type flag is not set on the screen. It is handed in and expected back
        // unchanged in the result.
        val activity = launch(Intent().putExtra(context.getString(R.string.BUS_TYPE_SINGLE), "single"))
        assertEquals("Bengaluru - Chennai", text(activity.window.decorView, R.id.tv_back))
        // takeRequest with no timeout blocks until the first request, and its query must carry
        // exactly the ids and date from the extras.
        assertEquals("/api/bp_dp_list.json?boarding_id=101&dropping_id=201&journey_date=2030-03-05&boarding_points=true&dropping_points=true",
            server.takeRequest().path)
        assertEquals(listOf("Cheapest First", "Early Departure", "Late Departure"),
            (0..2).map { (row(activity, R.id.rvSortOptions, it) as RadioButton).text.toString() })
        assertEquals("Silk Board", text(row(activity, R.id.boardingRB, 1), R.id.cbPoint))
        assertEquals("06:10", text(row(activity, R.id.droppingRB, 1), R.id.tvTime))

        choose(activity)
        assertTrue(checked(activity, R.id.boardingRB, 1))
        val result = apply(activity)

        assertTrue(activity.isFinishing)
        assertEquals("Apply", result.getStringExtra(context.getString(R.string.SCREEN_TAG)))
        assertEquals("Late Departure", result.getStringExtra(context.getString(R.string.SORT_BY)))
        assertEquals("single", result.getStringExtra(context.getString(R.string.BUS_TYPE_SINGLE)))
        assertEquals(listOf("06:00 - 12:00"), result.times(R.string.DEPARTURE_TIME))
        assertEquals(listOf("18:00 - 24:00"), result.times(R.string.ARRIVAL_TIME))
        // The full lists keep all four time slots, while DEPARTURE_TIME and ARRIVAL_TIME hold only
        // the chosen ones.
        assertEquals(4, result.times(R.string.DEPARTURE_LIST).size)
        assertEquals(4, result.times(R.string.ARRIVAL_LIST).size)
        assertEquals(listOf("Sleeper", "AC"), result.busTypes(R.string.BUS_TYPE))
        assertEquals(listOf("Seater", "Sleeper", "AC", "Non-AC"), result.busTypes(R.string.BUS_TYPE_LIST))
        // Boarding and dropping choices come back as point ids, 12 and 21, not as names.
        assertEquals("12", result.getStringExtra("boarding_list"))
        assertEquals("21", result.getStringExtra("dropping_list"))
    }

    @Test
    fun clearResetsEverySelection() {
        val activity = launch()
        choose(activity)
        tap(activity, R.id.btnClear)

        // After Clear, Apply returns empty values rather than missing ones: an empty sort string,
        // empty lists and two empty point strings, whose concatenation is checked as "".
        assertEquals("Filters cleared", ShadowToast.getTextOfLatestToast())
        assertFalse((0..2).any { (row(activity, R.id.rvSortOptions, it) as RadioButton).isChecked })
        assertFalse(checked(activity, R.id.boardingRB, 1))
        assertFalse(shown(activity, R.id.layout_sleeper_selected) || shown(activity, R.id.layout_ac_selected))
        assertTrue(shown(activity, R.id.layout_sleeper_unselected) && shown(activity, R.id.layout_ac_unselected))
        val result = apply(activity)
        assertEquals("", result.getStringExtra(context.getString(R.string.SORT_BY)))
        assertEquals(emptyList<String>(), result.times(R.string.DEPARTURE_TIME) + result.times(R.string.ARRIVAL_TIME))
        assertEquals(emptyList<String>(), result.busTypes(R.string.BUS_TYPE))
        assertEquals("", result.getStringExtra("boarding_list") + result.getStringExtra("dropping_list"))
    }

    @Test
    fun eachPairIsExclusiveAndTheAbcSubdomainNamesShuttleAndSprinter() {
        // The abc subdomain relabels sleeper as Sprinter and seater as Shuttle, and the result
        // lists use the new names.
        AppData.subDomainName = context.getString(R.string.abc_subdomain)
        val activity = launch()
        assertEquals("Sprinter", text(activity.window.decorView, R.id.tvSleeperUnselected))
        assertEquals("Shuttle", text(activity.window.decorView, R.id.tvSeaterSelected))

        // Sleeper and seater form one exclusive pair, and AC and single form the other. Tapping
        // seater after sleeper leaves only seater, and single after AC leaves only single.
        tap(activity, R.id.layout_sleeper_unselected)
        tap(activity, R.id.layout_seater_unselected)
        tap(activity, R.id.layout_ac_unselected)
        tap(activity, R.id.layout_single_unselected)
        assertTrue(shown(activity, R.id.layout_seater_selected) && shown(activity, R.id.layout_sleeper_unselected))
        assertTrue(shown(activity, R.id.layout_single_selected) && shown(activity, R.id.layout_ac_unselected))
        assertFalse(shown(activity, R.id.layout_sleeper_selected) || shown(activity, R.id.layout_ac_selected))
        // Tapping a selected option deselects it, so only Shuttle is left in BUS_TYPE.
        tap(activity, R.id.layout_single_selected)

        val result = apply(activity)
        assertEquals(listOf("Shuttle"), result.busTypes(R.string.BUS_TYPE))
        assertEquals(listOf("Shuttle", "Sprinter", "AC", "Non-AC"), result.busTypes(R.string.BUS_TYPE_LIST))
    }

    @Test
    fun anEarlierResultPassedBackIsRestored() {
        val first = launch()
        choose(first)
        val earlier = apply(first)
        // The caller hands the result back under the keys the screen reads.
        val back = Intent()
        listOf(R.string.DEPARTURE_LIST, R.string.ARRIVAL_LIST, R.string.BUS_TYPE_LIST).forEach {
            back.putExtra(context.getString(it), earlier.getSerializableExtra(context.getString(it)))
        }
        back.putExtra(context.getString(R.string.SORT_TYPE), earlier.getStringExtra(context.getString(R.string.SORT_BY)))
            .putExtra("boarding_filter_list", earlier.getStringExtra("boarding_list"))
            .putExtra("dropping_filter_list", earlier.getStringExtra("dropping_list"))

        val activity = launch(back)
        assertTrue((row(activity, R.id.rvSortOptions, 2) as RadioButton).isChecked)
        assertTrue(shown(activity, R.id.layout_sleeper_selected) && shown(activity, R.id.layout_ac_selected))
        assertFalse(shown(activity, R.id.layout_seater_selected) || shown(activity, R.id.layout_single_selected))
        // Silk Board is at boarding position 1 and Koyambedu at dropping position 0, matching the
        // ids 12 and 21.
        assertEquals(listOf(false, true), (0..1).map { checked(activity, R.id.boardingRB, it) })
        assertEquals(listOf(true, false), (0..1).map { checked(activity, R.id.droppingRB, it) })

        val result = apply(activity)
        assertEquals("Late Departure", result.getStringExtra(context.getString(R.string.SORT_BY)))
        assertEquals(listOf("06:00 - 12:00"), result.times(R.string.DEPARTURE_TIME))
        assertEquals(listOf("Sleeper", "AC"), result.busTypes(R.string.BUS_TYPE))
        assertEquals("12", result.getStringExtra("boarding_list"))
        assertEquals("21", result.getStringExtra("dropping_list"))
    }

    @Test
    fun searchFiltersThePointsByNameAndKeepsTheTicks() {
        val activity = launch()
        val boarding = activity.requireViewById<RecyclerView>(R.id.boardingRB)
        // "SILK" finds "Silk Board" and "dy" finds "Guindy", so matching ignores case and works on
        // any part of the name.
        activity.requireViewById<EditText>(R.id.searchBP).setText("SILK")
        awaitUntil { boarding.adapter!!.itemCount == 1 }
        assertEquals("Silk Board", text(row(activity, R.id.boardingRB, 0), R.id.cbPoint))
        tap(activity, R.id.boardingRB, 0)

        activity.requireViewById<EditText>(R.id.searchDP).setText("dy")
        awaitUntil { activity.requireViewById<RecyclerView>(R.id.droppingRB).adapter!!.itemCount == 1 }
        assertEquals("Guindy", text(row(activity, R.id.droppingRB, 0), R.id.cbPoint))

        // With the search cleared, both boarding rows return and the tick made while filtering
        // stays on Silk Board at position 1.
        activity.requireViewById<EditText>(R.id.searchBP).setText("")
        awaitUntil { boarding.adapter!!.itemCount == 2 }
        assertEquals(listOf(false, true), (0..1).map { checked(activity, R.id.boardingRB, it) })
        assertEquals("12", apply(activity).getStringExtra("boarding_list"))
    }

    @Test
    fun aCityWithoutPointsShowsTheServersMessage() {
        // No wait happens for city 999, so the test polls for the toast. The boarding list is
        // never given an adapter.
        val activity = launch(boardingId = "999")
        awaitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No boarding points found", ShadowToast.getTextOfLatestToast())
        assertEquals(null, activity.requireViewById<RecyclerView>(R.id.boardingRB).adapter)
    }
}
