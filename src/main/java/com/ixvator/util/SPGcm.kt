/*
 * Persists strings in the private "gcm" preferences file, with GCM_ID as a key name. Writes ignore
 * whitespace-only values and "null" in any letter case, keeping any older value; missing keys read
 * as an empty string.
 */
package com.ixvator.util

import android.content.Context

object SPGcm {

    private var SP = "gcm"

    val GCM_ID = "gcm_id"

    fun getString(context: Context, key: String): String? {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getString(key, "")
    }

    fun setString(context: Context, key: String, value: String) {
        if (value.trim { it <= ' ' }.length > 0 && !value.equals("null", ignoreCase = true))
            context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putString(key, value).commit()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().clear().commit()
    }
}
