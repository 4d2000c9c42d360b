/*
 * Small helpers on Context and View: a short toast, a network check through ConnectivityManager,
 * and one-line visibility setters.
 */
package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.Toast

fun Context.toast(message: String?) {
    // A null message shows an empty toast rather than failing.
    Toast.makeText(this, message.orEmpty(), Toast.LENGTH_SHORT).show()
}

/** Whether a network is connected now. */
@Suppress("DEPRECATION")
fun Context.isNetworkAvailable(): Boolean {
    val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network the chain gives null, so the comparison yields false.
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

fun Context.noNetworkToast() = toast("No internet connection. Please check your network and try again.")

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}
