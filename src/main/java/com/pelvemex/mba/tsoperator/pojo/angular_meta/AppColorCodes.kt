package com.pelvemex.mba.tsoperator.pojo.angular_meta

/**
 * The operator's theme colours as "#RRGGBB" strings. The screens read three of them both as
 * properties and through getX(), so those properties' getters carry other JVM names.
 */
class AppColorCodes {
    @get:JvmName("navBgColorValue")
    var navBgColor: String = ""
    @get:JvmName("textTitleColorValue")
    var textTitleColor: String = ""
    @get:JvmName("textFieldPlaceholderColorValue")
    var textFieldPlaceholderColor: String = ""
    var iconsAndButtonsColor: String = ""
    var viewBgColor: String = ""
    var sectionHeaderTextColor: String = ""

    fun getNavBgColor(): String = navBgColor
    fun getTextTitleColor(): String = textTitleColor
    fun getTextFieldPlaceholderColor(): String = textFieldPlaceholderColor
}
