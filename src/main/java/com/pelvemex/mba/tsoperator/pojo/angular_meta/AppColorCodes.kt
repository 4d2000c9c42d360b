package com.pelvemex.mba.tsoperator.pojo.angular_meta

/** The operator's theme colours as "#RRGGBB" strings. */
class AppColorCodes {
    var navBgColor: String = ""
    var textTitleColor: String = ""
    var textFieldPlaceholderColor: String = ""
    var iconsAndButtonsColor: String = ""
    var viewBgColor: String = ""
    var sectionHeaderTextColor: String = ""
}
