package com.pelvemex.mba.tsoperator.pojo.privacy_policy

/** privacyPolicy is the HTML text shown in the WebView. */
class PrivacyPolicyModel {
    var privacyPolicy: String? = null
}
