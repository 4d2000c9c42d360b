/*
 * Shows a date-picker calendar whose date range and starting date depend on which string extra the
 * launching Intent carries, and returns the tapped date to the caller as an activity result.
 * onCreate builds the view, applies the color theme, and copies each known extra into a nullable
 * field. It then picks exactly one range branch in a fixed order: SIGNUP, PASSPORT,
 * MODIFY_TICKETS, viewTicket, ONWARDS_DATE, JOURNEY_DATE, and otherwise a default. The day-click
 * listener reads the same local `min` calendar that the chosen branch adjusted, so that branch
 * also sets the earliest date a tap will accept.
 */
package com.pelvemex.mba.tsoperator.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.applandeo.materialcalendarview.CalendarDay
import com.applandeo.materialcalendarview.listeners.OnCalendarDayClickListener
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.databinding.ActivityCalendarBinding
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode
import com.pelvemex.mba.tsoperator.util.common.getDateFormatFromCalendar
import java.util.Calendar
import java.util.Date

class CalendarActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before setColorTheme runs; setColorTheme reads the calendar and toolbar
     * through it.
     */
    private lateinit var binding: ActivityCalendarBinding

    companion object {
        var TAG = CalendarActivity::class.java.simpleName
    }

    /**
     * Each of these holds the value of one Intent extra, and null means that extra was absent;
     * onCreate's branches test them for null, not for content.
     */
    private var dob: String? = null
    private var passportIssueExpiryDate: String? = null
    private var modifyTickets: String? = null
    private var modifyTicketsType: String? = null
    private var viewTicket: String? = null
    private var onwardsDate: String? = null
    private var journeyDate: String? = null
    private var tripType: String? = null


    /**
     * Applies the app color theme to the toolbar and calendar.
     */
    fun setColorTheme() {
        try {
            // Theming happens only when a color response is stored; otherwise the views keep their
            // layout colors.
            ModelPreferencesManager.appColorResponse?.let {
                val toolbar = findViewById<Toolbar>(R.id.toolbar)
                changeColorCode(
                    it.navBgColor,
                    toolbar,
                    3,
                    it.textTitleColor
                )
                binding.calendarView.setHeaderColor(R.color.colorAccent)
                // Color.parseColor throws on a malformed string. The catch below then logs it,
                // leaving the toolbar recolored but the back label and icon unthemed.
                val inActiveColor: Int =
                    Color.parseColor(it.textFieldPlaceholderColor)
                changeColorCode(
                    it.textFieldPlaceholderColor,
                    binding.toolbar.tvBack,
                    0,
                    it.textFieldPlaceholderColor
                )
                binding.toolbar.btnBack.setColorFilter(
                    inActiveColor,
                    PorterDuff.Mode.SRC_IN
                )
            }

        } catch (exceptionMsg: Exception) {
            Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCalendarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setColorTheme()
        binding.toolbar.btnBack.setOnClickListener {
            finish()
        }
        // All three start at the current instant. `min` is also captured by the click listener, so
        // each branch's changes to it decide which taps are accepted.
        val min = Calendar.getInstance()
        val max = Calendar.getInstance()
        val today = Calendar.getInstance()
        if (getIntent().hasExtra(getString(R.string.SIGNUP))) {
            dob = getIntent().getStringExtra(getString(R.string.SIGNUP));
        }
        if (getIntent().hasExtra(getString(R.string.PASSPORT))) {
            passportIssueExpiryDate = getIntent().getStringExtra(getString(R.string.PASSPORT));
        }

        if (getIntent().hasExtra(getString(R.string.MODIFY_TICKETS))) {
            modifyTickets = getIntent().getStringExtra(getString(R.string.MODIFY_TICKETS));
        }

        if (getIntent().hasExtra(getString(R.string.MODIFY_TICKETS_TYPE))) {
            modifyTicketsType = getIntent().getStringExtra(getString(R.string.MODIFY_TICKETS_TYPE));
        }

        if (getIntent().hasExtra(getString(R.string.viewTicket))) {
            viewTicket = getIntent().getStringExtra(getString(R.string.viewTicket));
        }
        if (getIntent().hasExtra(getString(R.string.ONWARDS_DATE))) {
            onwardsDate = getIntent().getStringExtra(getString(R.string.ONWARDS_DATE));
        }
        if (getIntent().hasExtra(getString(R.string.JOURNEY_DATE))) {
            journeyDate = getIntent().getStringExtra(getString(R.string.JOURNEY_DATE));
        }
        if (getIntent().hasExtra(getString(R.string.TRIP_TYPE))) {
            tripType = getIntent().getStringExtra(getString(R.string.TRIP_TYPE));
        }
        // Kotlin's equals on a nullable String returns false for null, so a missing TRIP_TYPE gets
        // the empty title.
        if (tripType.equals("Single")) {
            binding.toolbar.tvBack.setText(getString(R.string.selectOnwardDate))
        } else if (tripType.equals("Round")) {
            binding.toolbar.tvBack.setText(getString(R.string.selectReturnDateLower))
        } else {
            binding.toolbar.tvBack.setText(getString(R.string.empty))
        }
        if (dob != null) {
            // Calendar months are zero-based, so 8 is September and 5 is June. The calendar opens
            // on `max` because it is set last, and no minimum is applied here, though taps are
            // still checked against `min`.
            min.set(1950, 8, 1);
            binding.calendarView.setDate(min);
            max.set(2015, 5, 15);
            binding.calendarView.setDate(max)

            binding.calendarView.setMaximumDate(max);
        } else {
            if (passportIssueExpiryDate != null) {
                binding.calendarView.setDate(Date())
                // An issue date may range from ten years back up to now; any other PASSPORT value
                // allows from now up to ten years ahead.
                if (passportIssueExpiryDate == getString(R.string.PASSPORT_ISSUE_DATE)) {
                    min.add(Calendar.YEAR, -10);
                    binding.calendarView.setMinimumDate(min)
                    binding.calendarView.setMaximumDate(max)
                } else {
                    max.add(Calendar.YEAR, 10);
                    binding.calendarView.setMinimumDate(min)
                    binding.calendarView.setMaximumDate(max)
                }
            } else if (modifyTickets != null) {
                // Ticket modification allows from now up to two years ahead, opening on now.
                max.add(Calendar.YEAR, 2);
                binding.calendarView.setDate(min)
                binding.calendarView.setMinimumDate(min)
                binding.calendarView.setMaximumDate(max)
            } else if (viewTicket != null) {
                // Viewing tickets allows two years either side of now, and taps earlier than two
                // years ago are ignored.
                min.add(Calendar.YEAR, -2);
                max.add(Calendar.YEAR, 2);
                binding.calendarView.setDate(today)
                binding.calendarView.setMinimumDate(min)
                binding.calendarView.setMaximumDate(max)
            } else if (onwardsDate != null && onwardsDate!!.isNotEmpty()) {
                try {
                    // The onward date is read as day-month-year separated by dashes, and the month
                    // is reduced by one for Calendar. A non-numeric part or fewer than three parts
                    // throws, and the catch then logs it, so no range is set and `min` stays at
                    // now.
                    val parts = onwardsDate?.split("-")
                    val day = parts?.get(0)?.toInt()
                    val month = parts?.get(1)?.toInt()?.minus(1) // Month is zero-based in Calendar
                    val year = parts?.get(2)?.toInt()

                    // Check for potential null values before using them
                    if (year != null && month != null && day != null) {
                        min.set(year, month, day)
                    }

                    binding.calendarView.setDate(min)
                    binding.calendarView.setMinimumDate(min)
                    // The upper bound counts advanceBookingDays from now, not from the onward
                    // date; for example, 30 days ahead of today even when the onward date is a
                    // week out.
                    max.add(Calendar.DATE, AppData.advanceBookingDays)
                    binding.calendarView.setMaximumDate(max)
                } catch (exceptionMsg: java.lang.Exception) {
                    Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
                }
            } else if (journeyDate != null && journeyDate!!.isNotEmpty()) {
                try {
                    Log.d(TAG, "journeyDate=> ${journeyDate}")
                    // The journey date uses year-month-day order, the reverse of the onward date.
                    // This branch sets no maximum date.
                    val parts = journeyDate?.split("-")
                    val day = parts?.get(2)?.toInt()
                    val month = parts?.get(1)?.toInt()?.minus(1) // Month is zero-based in Calendar
                    val year = parts?.get(0)?.toInt()
                    // Check for potential null values before using them
                    if (year != null && month != null && day != null) {
                        min.set(year, month, day)
                    }
                    binding.calendarView.setDate(min)
                    binding.calendarView.setMinimumDate(min)
                } catch (exceptionMsg: java.lang.Exception) {
                    Log.d(TAG, "exceptionMsg ${exceptionMsg.message}")
                }
            } else {
                // Default range runs from now through advanceBookingDays days ahead, opening on
                // now.
                binding.calendarView.setMinimumDate(min)
                max.add(Calendar.DATE, AppData.advanceBookingDays)
                binding.calendarView.setMaximumDate(max)
                binding.calendarView.setDate(min)
            }
        }

        binding.calendarView.setOnCalendarDayClickListener(object : OnCalendarDayClickListener {
            override fun onClick(calendarDay: CalendarDay) {
                val clickedDayCalendar = calendarDay.calendar
                // When the MODIFY_TICKETS_TYPE extra was present, any tapped day is returned
                // without comparing it to `min`.
                if (modifyTicketsType != null) {
                    val resultIntent = Intent()
                    // The caller receives this class's TAG under SCREEN_TAG alongside the
                    // formatted date.
                    resultIntent.putExtra(getString(R.string.SCREEN_TAG), TAG)
                    resultIntent.putExtra(
                        getString(R.string.CALENDER_DATE),
                        getDateFormatFromCalendar(clickedDayCalendar)
                    )
                    setResult(RESULT_OK, resultIntent)
                    finish()
                } else {
                    // Calendar comparison is by instant; a tap earlier than `min` does nothing,
                    // and the screen stays open.
                    if (calendarDay.calendar >= min) {
                        val resultIntent = Intent()
                        resultIntent.putExtra(getString(R.string.SCREEN_TAG), TAG)
                        resultIntent.putExtra(
                            getString(R.string.CALENDER_DATE),
                            getDateFormatFromCalendar(clickedDayCalendar)
                        )
                        // RESULT_OK plus finish hands the chosen date back to the activity that
                        // started this one.
                        setResult(RESULT_OK, resultIntent)
                        finish()
                    }
                }
            }
        })
    }
}
