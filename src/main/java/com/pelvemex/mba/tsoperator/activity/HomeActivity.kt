package com.pelvemex.mba.tsoperator.activity

import androidx.appcompat.app.AppCompatActivity

/** The home screen; in this part of the program only a screen to go to. */
class HomeActivity : AppCompatActivity()
