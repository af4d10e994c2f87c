/*
 * Wraps one private SharedPreferences file with typed getters and setters, and stores the panel's
 * shortcut apps as one JSON string. getListApp parses what saveListApp writes, using the same
 * JSON_NAME and JSON_PACKAGE_NAME fields, so both sides must change together. Every put uses
 * apply: the disk write happens in the background, but a read right after it already sees the new
 * value.
 */
package com.alsalor.ioscontrolcenter.utils

import android.content.Context
import android.content.SharedPreferences

import com.alsalor.ioscontrolcenter.model.AppInfo

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads and writes the app's single private preferences file.
 */
object PreferenceUtils {
    private const val PREFS_NAME = "app_settings"
    private const val JSON_NAME = "name"
    private const val JSON_PACKAGE_NAME = "packageName"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getString(context: Context, key: String, defaultValue: String): String {
        // getString is declared nullable, so the elvis also falls back to the default in that
        // case.
        return prefs(context).getString(key, defaultValue) ?: defaultValue
    }

    fun putString(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun getInt(context: Context, key: String, defaultValue: Int): Int {
        return prefs(context).getInt(key, defaultValue)
    }

    fun putInt(context: Context, key: String, value: Int) {
        prefs(context).edit().putInt(key, value).apply()
    }

    fun getBoolean(context: Context, key: String, defaultValue: Boolean): Boolean {
        return prefs(context).getBoolean(key, defaultValue)
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /**
     * The apps of the panel's shortcut slots in saved order; empty when none are saved.
     */
    fun getListApp(context: Context): MutableList<AppInfo> {
        // With nothing saved, the "[]" default gives an empty list. A malformed saved string, or
        // an item lacking either field, throws JSONException.
        val array = JSONArray(getString(context, PreferenceKeys.getListAppKey(), "[]"))
        // A mutable list lets callers such as ChooseAppActivity replace or append a slot and save
        // the list back.
        return MutableList(array.length()) {
            val item = array.getJSONObject(it)
            AppInfo(item.getString(JSON_NAME), item.getString(JSON_PACKAGE_NAME))
        }
    }

    /**
     * Stores the shortcut apps in the given order as a JSON array of {name, packageName}.
     */
    fun saveListApp(context: Context, list: List<AppInfo>) {
        val array = JSONArray()
        for (appInfo in list) {
            array.put(JSONObject().put(JSON_NAME, appInfo.name).put(JSON_PACKAGE_NAME, appInfo.packageName))
        }
        // The whole list replaces the old string each time, so saving an empty list clears all
        // slots.
        putString(context, PreferenceKeys.getListAppKey(), array.toString())
    }
}
