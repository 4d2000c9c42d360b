package com.pelvemex.mba.tsoperator.pref

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.pelvemex.mba.tsoperator.pojo.angular_meta.AppColorCodes
import com.pelvemex.mba.tsoperator.pojo.login.LoginModel

/**
 * Keeps models in SharedPreferences as Gson JSON, one per key. [with] must run first; the
 * Application does it in onCreate.
 */
object ModelPreferencesManager {

    private const val PREFERENCES_FILE_NAME = "tsoperator_prefs"
    private const val KEY_APP_COLOR_RESPONSE = "pref app_color_response"
    private const val KEY_LOGIN_RESPONSE = "pref login_response"

    @PublishedApi
    internal lateinit var preferences: SharedPreferences

    @PublishedApi
    internal val gson = Gson()

    fun with(application: Application) {
        preferences = application.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
    }

    /** Stores [value] as JSON under [key]. */
    fun <T> put(key: String, value: T) {
        preferences.edit().putString(key, gson.toJson(value)).apply()
    }

    /** The value stored under [key], or null when there is none. */
    inline fun <reified T> get(key: String): T? =
        preferences.getString(key, null)?.let { gson.fromJson(it, T::class.java) }

    /** A text stored with put, such as the ticket terms under "pref pre_post_tnc". */
    fun getString(key: String): String? = get<String>(key)

    /** The operator's app colours, when stored. */
    val appColorResponse: AppColorCodes?
        get() = get<AppColorCodes>(KEY_APP_COLOR_RESPONSE)

    fun putAppColorResponse(appColorCodes: AppColorCodes) = put(KEY_APP_COLOR_RESPONSE, appColorCodes)

    /** The signed-in customer, when stored. */
    val loginResponse: LoginModel?
        get() = get<LoginModel>(KEY_LOGIN_RESPONSE)

    fun putLoginResponse(loginModel: LoginModel) = put(KEY_LOGIN_RESPONSE, loginModel)
}
