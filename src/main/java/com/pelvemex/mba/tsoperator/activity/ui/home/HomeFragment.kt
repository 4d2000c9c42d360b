package com.pelvemex.mba.tsoperator.activity.ui.home

import androidx.fragment.app.Fragment

/** The home screen's content; in this part of the program only its log tag is used. */
class HomeFragment : Fragment() {

    companion object {
        const val TAG = "HomeFragment"
    }
}
