/*
 * Shows the terms text passed in through the intent under a themed toolbar whose back button
 * closes the screen. onCreate inflates the binding, then init fills the text and wires the back
 * button, and setColorTheme then colors the toolbar from the saved app colors.
 */
package com.pelvemex.mba.tsoperator.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.databinding.ActivityReadTermsBinding
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager
import com.pelvemex.mba.tsoperator.util.common.changeColorCode

class ReadTermsActivity : AppCompatActivity() , View.OnClickListener {

    private lateinit var binding: ActivityReadTermsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReadTermsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        setColorTheme()
    }

    private fun init(){
        // getStringExtra gives null when the TERMS extra is missing, and that null is set as the
        // text.
        binding.tvTerms.text = intent.getStringExtra(getString(R.string.TERMS))
        binding.toolbar.tvBack.text = getString(R.string.readTerms)
        clickListener()
    }

    fun setColorTheme(){
        val appColor = ModelPreferencesManager.appColorResponse
        // When no app colors are saved, the toolbar keeps its default layout colors.
        if (appColor != null) {
            changeColorCode(appColor.navBgColor,binding.toolbar.toolbar,3,appColor.textTitleColor)
            changeColorCode(appColor.textFieldPlaceholderColor,binding.toolbar.tvBack,0,appColor.textFieldPlaceholderColor)
            // The back arrow image gets the same placeholder color as the title text, through an
            // SRC_IN color filter.
            val color = Color.parseColor(appColor.textFieldPlaceholderColor)
            binding.toolbar.toolbarImageBack.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }

    }

    private fun clickListener(){
        binding.toolbar.btnBack.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_back -> {
                onBackPressed()
            }
        }
    }
}
