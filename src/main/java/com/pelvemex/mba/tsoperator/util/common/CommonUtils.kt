package com.pelvemex.mba.tsoperator.util.common

import android.content.ContentResolver
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Paints [view] (when there is one, as findViewById may give none) in the operator's colours, "#RRGGBB" strings; a null or empty one is left out.
 * [type] says what the view is:
 * 0 a TextView, its text in [color];
 * 1 and 11 a button, its background in [color] and its text in [textColor];
 * 3 a Toolbar, its background in [color], its title and the TextViews in it in [textColor];
 * 4 a layout, its background in [color].
 */
fun changeColorCode(color: String?, view: View?, type: Int, textColor: String?) {
    if (view == null) return
    val mainColor = color.toColorOrNull()
    val textColorInt = textColor.toColorOrNull()
    when (type) {
        0 -> mainColor?.let { (view as? TextView)?.setTextColor(it) }
        1, 11 -> {
            mainColor?.let { view.setBackgroundColor(it) }
            textColorInt?.let { (view as? TextView)?.setTextColor(it) }
        }
        3 -> {
            mainColor?.let { view.setBackgroundColor(it) }
            textColorInt?.let {
                (view as? Toolbar)?.setTitleTextColor(it)
                setTextColorWithin(view, it)
            }
        }
        4 -> mainColor?.let { view.setBackgroundColor(it) }
    }
}

private fun String?.toColorOrNull(): Int? = if (isNullOrEmpty()) null else Color.parseColor(this)

private fun setTextColorWithin(view: View, color: Int) {
    if (view is TextView) view.setTextColor(color)
    else if (view is ViewGroup) for (i in 0 until view.childCount) setTextColorWithin(view.getChildAt(i), color)
}

/** This text in [color], as HTML for Html.fromHtml. */
fun String.getColoredSpanned(color: String): String = "<font color='$color'>$this</font>"

/** The day of [calendar] as "dd-MM-yyyy", e.g. "05-03-2024", the form CalendarActivity reads back. */
fun getDateFormatFromCalendar(calendar: Calendar): String =
    SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(calendar.time)

/** The display name of the file at [uri], or else the last segment of its path. */
fun ContentResolver.getFileName(uri: Uri): String {
    var name: String? = null
    query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (index >= 0 && cursor.moveToFirst()) name = cursor.getString(index)
    }
    return name.takeUnless { it.isNullOrEmpty() } ?: uri.lastPathSegment.orEmpty()
}

fun String.isEmailValid(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** Reports the analytics event [eventName], seen on [screenName]. */
fun updateFirebase(screenName: String, eventName: String, context: Context) {
    FirebaseAnalytics.getInstance(context).logEvent(eventName, Bundle().apply {
        putString("screen_name", screenName)
    })
}
