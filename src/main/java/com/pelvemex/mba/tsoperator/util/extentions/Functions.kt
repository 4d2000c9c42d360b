package com.pelvemex.mba.tsoperator.util.extentions

import android.content.Context
import android.view.View

// Function forms of the extensions in Extentions.kt, for callers that pass the context or view.

fun toast(context: Context, message: String?) = context.toast(message)

fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

fun noNetworkToast(context: Context) = context.noNetworkToast()

fun gone(view: View) = view.gone()

fun visible(view: View) = view.visible()
