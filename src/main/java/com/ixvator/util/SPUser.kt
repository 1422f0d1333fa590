/*
 * Stores user profile data in the private "user" preferences file, with typed getters and setters
 * sharing that file and a set of key-name constants. Every write uses commit, so it runs
 * synchronously on the calling thread. Only setString filters its input; the other setters store
 * what they receive, and clear removes every key in the file at once.
 */
package com.ixvator.util

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object SPUser {

    private var SP = "user"

    val EMP_ID = "id"
    val ADMIN_ID = "admin_id"
    val USERNAME = "username"
    val NAME = "name"
    val EMAIL = "email"
    val MOBILE = "phone"
    val ROLE = "role"
    val ADDRESS = "address"
    val AREA_ID = "area_id"
    val COMPANY = "company"

    fun getString(context: Context, key: String): String? {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getString(key, "")
    }

    /**
     * Blank text and "null" in any case are dropped without erasing the old value, so this method
     * cannot empty a key.
     */
    fun setString(context: Context, key: String, value: String) {
        if (value.trim { it <= ' ' }.length > 0 && !value.equals("null", ignoreCase = true))
            context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putString(key, value).commit()
    }

    fun getBooleanValue(context: Context, key: String): Boolean {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getBoolean(key, false)
    }

    fun setBooleanValue(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit()
    }


    /**
     * Missing keys read as 0; reading a key that was stored with a different type makes
     * SharedPreferences throw ClassCastException.
     */
    fun getLong(context: Context, key: String): Long {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getLong(key, 0)
    }


    fun setLong(context: Context, key: String, value: Long) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putLong(key, value).commit()
    }

    fun getArrayList(context: Context, key: String): ArrayList<String> {
        val gson = Gson()
        val json = context.getSharedPreferences(SP, Context.MODE_PRIVATE).getString(key, "[]")
        // Reads the JSON array string written by setArrayList, for example ["a","b"]; a key never
        // stored reads as an empty list.
        val lstArrayList = gson.fromJson<ArrayList<String>>(json, object : TypeToken<List<String>>() {

        }.type)
        return lstArrayList
    }

    /**
     * The list is saved as JSON text, so an empty list is stored as [] and reads back empty
     * through getArrayList.
     */
    fun setArrayList(context: Context, key: String, value: ArrayList<String>) {
        val gson = Gson()
        val json = gson.toJson(value)
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putString(key, json).commit()
    }

    /**
     * A missing id reads as "0" rather than an empty string; the key is EMP_ID, so setString with
     * EMP_ID and setUserId write the same entry.
     */
    fun getUserId(context: Context): String? {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getString(EMP_ID, "0")
    }

    /**
     * Skips the blank and "null" check of setString, so any text, including an empty string, is
     * stored.
     */
    fun setUserId(context: Context, value: String) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putString(EMP_ID, value).commit()
    }

    fun getInt(context: Context, key: String): Int {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getInt(key, 0)
    }

    fun setInt(context: Context, key: String, value: Int) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putInt(key, value).commit()
    }

    fun clear(context: Context) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().clear().commit()
    }

}
