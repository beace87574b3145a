@file:Suppress("DEPRECATION")

package com.telretor.foxinteraction.system.util

import android.content.Context
import android.content.res.Configuration
import android.preference.PreferenceManager
import java.util.Locale

class LocaleHelper {

    companion object {

        /**
         * The "lp_language" setting ("pt" or "en"), else the device language. Never null.
         */
        @JvmStatic
        fun getLanguage(context: Context?): String {
            // A null context skips the preferences and falls back to the device language.
            val saved = context?.let { PreferenceManager.getDefaultSharedPreferences(it).getString("lp_language", null) }
            // An empty saved value counts as unset.
            return if (saved.isNullOrEmpty()) Locale.getDefault().language else saved
        }

        /**
         * A context whose resources use the language, keeping the device's country so number and
         * currency formats stay regional. Also makes it the default Locale.
         */
        @JvmStatic
        fun onAttach(context: Context, language: String): Context {
            // For example "en" on a device set to pt_BR gives en_BR.
            val locale = Locale(language, Locale.getDefault().country)
            // Set as default too, so later Locale.getDefault calls, such as in formatSize, use the
            // chosen language.
            Locale.setDefault(locale)

            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            return context.createConfigurationContext(config)
        }
    }
}
