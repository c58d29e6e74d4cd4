package com.soltara.alerta

import android.content.Context

/**
 * The payments server account on this phone: its session token, e-mail, name and the date the PRO
 * plan runs until. A cleared token means logged out.
 */
object AccountStore {
    private fun prefs(context: Context) = context.getSharedPreferences("soltara_account", Context.MODE_PRIVATE)

    fun save(context: Context, token: String, email: String, name: String, proUntil: String) {
        prefs(context).edit().putString("token", token).apply()
        updateStatus(context, email, name, proUntil)
    }

    fun updateStatus(context: Context, email: String, name: String, proUntil: String) =
        prefs(context).edit().putString("email", email).putString("name", name).putString("pro_until", proUntil).apply()

    fun token(context: Context) = get(context, "token")
    fun email(context: Context) = get(context, "email")
    fun name(context: Context) = get(context, "name")
    fun proUntil(context: Context) = get(context, "pro_until")

    fun clear(context: Context) = prefs(context).edit().clear().apply()

    private fun get(context: Context, key: String) = prefs(context).getString(key, "").orEmpty()
}
