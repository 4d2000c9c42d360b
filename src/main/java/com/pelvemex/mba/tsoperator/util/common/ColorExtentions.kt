package com.pelvemex.mba.tsoperator.util.common

import android.view.View

/** Extension form of changeColorCode(color, view, type, textColor), with this as the colour. */
fun String?.changeColorCode(view: View, type: Int, textColor: String?) =
    changeColorCode(this, view, type, textColor)
