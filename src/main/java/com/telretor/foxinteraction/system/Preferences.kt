/*
 * Thin wrapper over one named SharedPreferences file in private mode: each call fetches the file
 * from the context again, writes go through apply, and reads fall back to fixed defaults (-1,
 * false, null) when a key is missing. A companion helper reads all entries of any file without an
 * instance.
 */
package com.telretor.foxinteraction.system

import android.content.Context
import android.content.SharedPreferences

class Preferences (private val preferences: String, private val context: Context) {
    private val TAG = javaClass.simpleName

    private fun getPreferences (preferences: String): SharedPreferences {
        return context.getSharedPreferences(preferences, Context.MODE_PRIVATE)
    }

    private fun getEditor (preferences: String): SharedPreferences.Editor {
        return getPreferences(preferences).edit()
    }

    /**
     * The Int, Long and Boolean writers force the value non-null, so passing null throws before
     * anything is written; apply updates memory at once and writes to disk in the background.
     */
    fun putInt (key: String, value: Int?) {
        showLog("putInteger ($key, $value)")
        getEditor(preferences).putInt(key, value!!).apply()
    }

    fun putLong (key: String, value: Long?) {
        showLog("putLong ($key, $value)")
        getEditor(preferences).putLong(key, value!!).apply()
    }

    fun putBool (key: String, value: Boolean?) {
        showLog("putBool ($key, $value)")
        getEditor(preferences).putBoolean(key, value!!).apply()
    }

    fun putString (key: String, value: String?) {
        showLog("putString ($key, $value)")
        // Unlike the other writers, a null value is accepted here; SharedPreferences treats it
        // like remove(key).
        getEditor(preferences).putString(key, value).apply()
    }

    fun getInt (key: String): Int? {
        showLog("getInteger ($key)")
        // A missing key and a stored -1 both return -1, so callers cannot tell them apart.
        return getPreferences(preferences).getInt(key, DEFAULT_INT_VAL)
    }

    fun getInt (key: String, defValue: Int?): Int? {
        showLog("getInteger ($key)")
        // A null defValue throws here even when the key exists.
        return getPreferences(preferences).getInt(key, defValue!!)
    }

    fun getLong (key: String): Long? {
        showLog("getLong ($key)")
        return getPreferences(preferences).getLong(key, DEFAULT_INT_VAL.toLong())
    }

    fun getLong (key: String, defValue: Long?): Long? {
        showLog("getLong ($key)")
        return getPreferences(preferences).getLong(key, defValue!!)
    }

    fun getBool (key: String): Boolean? {
        showLog("getBool ($key)")
        return getPreferences(preferences).getBoolean(key, DEFAULT_BOOL_VAL)
    }

    fun getBool (key: String, defValue: Boolean?): Boolean? {
        showLog("getBool ($key)")
        return getPreferences(preferences).getBoolean(key, defValue!!)
    }

    fun getString (key: String): String? {
        showLog("getString ($key)")
        return getPreferences(preferences).getString(key, DEFAULT_STR_VAL)
    }

    fun getString (key: String, defValue: String): String? {
        showLog("getString ($key)")
        return getPreferences(preferences).getString(key, defValue)
    }

    fun allValues (): Map<String, *> {
        // Returns the file's current entries as a map, which callers should not modify.
        return getPreferences(preferences).all
    }

    fun remove (key: String) {
        showLog("remove ($key)")
        getEditor(preferences).remove(key).apply()
    }

    fun clear () {
        showLog("clear ($preferences)")
        getEditor(preferences).clear().apply()
    }

    // Logging is switched off by the showLog flag
    private fun showLog (message: String) {
        if (!showLog) return
        // When enabled, messages go to standard output through print, not to Logcat.
        print("$TAG: $message")
    }

    companion object {
        private const val DEFAULT_BOOL_VAL = false
        private val DEFAULT_STR_VAL: String? = null
        private val showLog = false
        private var DEFAULT_INT_VAL = -1

        /**
         * Same as allValues but takes the context and file name directly, for callers without a
         * Preferences instance.
         */
        fun allValues (context: Context, preferences: String): Map<String, *> {
            return context.getSharedPreferences(preferences, Context.MODE_PRIVATE).all
        }
    }
}
