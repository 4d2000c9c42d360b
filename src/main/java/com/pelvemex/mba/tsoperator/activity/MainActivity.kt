package com.pelvemex.mba.tsoperator.activity

import androidx.appcompat.app.AppCompatActivity

/** The start screen, with the login; in this part of the program only a screen to go to. */
class MainActivity : AppCompatActivity()
