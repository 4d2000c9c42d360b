package com.pelvemex.mba.tsoperator.util.dialog

import android.app.AlertDialog
import android.content.Context
import androidx.core.text.HtmlCompat
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.AlertDialogListener

object DialogUtils {

    /** Shows the refer-and-earn details, given as HTML, with an OK button. */
    fun referAndEarnDialog(context: Context, content: String) {
        AlertDialog.Builder(context)
            .setMessage(HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * Shows [message] with a [buttonText] button that calls [AlertDialogListener.okClick] and a
     * cancel button; cancelling, by that button or by going back, calls
     * [AlertDialogListener.cancelClick].
     */
    fun smartMilesOTPDialog(
        context: Context,
        title: String,
        message: String,
        buttonText: String,
        listener: AlertDialogListener
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(buttonText) { _, _ -> listener.okClick() }
        .setNegativeButton(android.R.string.cancel) { _, _ -> listener.cancelClick() }
        .setOnCancelListener { listener.cancelClick() }
        .show()
}
