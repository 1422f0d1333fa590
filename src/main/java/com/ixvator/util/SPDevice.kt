/*
 * Stores device strings in the private "device" preferences file. setString silently skips blank
 * values and the literal text "null" in any case, so later reads return the earlier value, or an
 * empty string if none was stored.
 */
package com.ixvator.util

import android.content.Context

object SPDevice {

    private var SP = "device"

    val DEVICE_ID = "device_id"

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
