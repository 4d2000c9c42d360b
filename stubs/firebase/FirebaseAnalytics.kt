/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics), which is not
 * served here. It holds only what updateFirebase calls, getInstance and logEvent, and keeps the
 * logged events in memory, in order, in FirebaseAnalytics.events, instead of sending them.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and its parameters. */
    class Event(val name: String, val params: Bundle?)

    fun logEvent(name: String, params: Bundle?) {
        events.add(Event(name, params))
    }

    companion object {
        private val instance = FirebaseAnalytics()

        /** Every event logged so far, oldest first. */
        val events = mutableListOf<Event>()

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
