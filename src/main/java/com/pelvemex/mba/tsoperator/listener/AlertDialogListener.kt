package com.pelvemex.mba.tsoperator.listener

/** The buttons of a dialog built by DialogUtils. */
interface AlertDialogListener {

    /** The positive button was pressed. */
    fun okClick()

    /** The dialog was cancelled, by its cancel button or by going back. */
    fun cancelClick()
}
