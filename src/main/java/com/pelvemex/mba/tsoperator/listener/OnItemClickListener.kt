package com.pelvemex.mba.tsoperator.listener

import android.view.View

/** A tap on [view] in the list row at [position]. */
interface OnItemClickListener {
    fun onClick(view: View, position: Int)
}
