/*
 * Builds the settings screen from R.xml.settings and sets up the language list. Choosing a
 * language shows a notice the user cannot cancel, then after two seconds dismisses it and calls
 * restartApp.
 */
package com.telretor.foxinteraction.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.support.v7.app.AlertDialog

import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.system.Consts
import com.telretor.foxinteraction.system.util.LocaleHelper
import com.telretor.foxinteraction.system.extensions.restartApp

class SettingsFragment: PreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.settings)

        // The cast needs "lp_language" to be a ListPreference; entries and entryValues are matched
        // by index, so each shown name maps to the value stored at the same position.
        val selectLanguage = findPreference("lp_language") as ListPreference
        selectLanguage.entries = Consts.SharedPreferences.PreferenceSettings.STR_ENTRIES
        selectLanguage.entryValues = Consts.SharedPreferences.PreferenceSettings.STR_ENTRIES_VALUES
        selectLanguage.setDefaultValue(LocaleHelper.getLanguage(activity))

        selectLanguage.onPreferenceChangeListener = object: Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
                val alertRestartApp = AlertDialog.Builder(activity)
                        .setTitle(getString(R.string.default_attention))
                        .setMessage(getString(R.string.activity_settings_alert_change_lang_message))
                        .setCancelable(false)
                        .show()

                // Show the notice briefly, then restart so the new language takes effect
                Handler().postDelayed({
                    // The no-argument Handler posts to the calling thread's looper, here the UI
                    // thread, so this runs there 2000 ms later.
                    alertRestartApp.dismiss()
                    activity.restartApp()
                }, 2000L)

                // Returning true accepts newValue, so the preference stores the chosen language.
                return true
            }
        }
    }
}
