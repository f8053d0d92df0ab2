/*
 * Wraps one private SharedPreferences file holding the token and sign. init must run first,
 * because sp is lateinit and any earlier call throws. Writes use apply, which updates memory at
 * once and writes to disk in the background.
 */
package com.quaranix.giggling.store

import android.content.Context
import android.content.SharedPreferences

import com.quaranix.giggling.base.App

object PreferenceUtil {
    private const val SP_NAME = "sp"
    const val TOKEN = "token"
    const val SIGN = "sign"
    private lateinit var sp: SharedPreferences

    fun init(application: App) {
        sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }

    fun saveToken(token: String) {
        sp.edit().putString(TOKEN, token).apply()
    }

    /**
     * Returns "" when no token is stored.
     */
    fun loadToken(): String {
        return sp.getString(TOKEN, "").toString()
    }
    fun saveSign(sign: String) {
        sp.edit().putString(SIGN, sign).apply()
    }

    /**
     * The return type allows null, unlike loadToken.
     */
    fun loadSign(): String? {
        return sp.getString(SIGN, "")
    }


    /**
     * Removes every key, including token and sign.
     */
    fun clear() {
        sp.edit().clear().apply()
    }

    fun clear(key: String) {
        sp.edit().remove(key).apply()
    }

}
