package com.pelvemex.mba.tsoperator.listener

/** The rating of the list row at [position] changed to [rating]. */
interface OnRatingBarChangeListener {
    fun onRatingBarChange(position: Int, rating: Float)
}
