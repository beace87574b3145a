/*
 * Shows external storage use as a preference row with a progress bar and a "used / total" label.
 * Each bind looks up the widget views and fills them from DeviceUtils; the setters act only on
 * those cached views, so calls made before the first bind do nothing.
 */
package com.telretor.foxinteraction.ui.customview

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.system.util.DeviceUtils

class CustomPreference(context: Context, attrs: AttributeSet): Preference(context, attrs) {

    private var pbStorageSettings: ProgressBar? = null

    private var tvStorageSettings: TextView? = null

    init {
        widgetLayoutResource = R.layout.progressbar
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        pbStorageSettings = view.findViewById<ProgressBar>(R.id.pb_storage_settings)
        tvStorageSettings = view.findViewById<TextView>(R.id.tv_storage_settings)

        setTotalSpace(DeviceUtils.totalExternalMemorySizeLong)
        setStorageSpaceUsed(DeviceUtils.totalExternalMemoryUsedLong)
        setStorageDevice(" ( " + DeviceUtils.totalExternalMemoryUsed + " / " + DeviceUtils.totalExternalMemorySize + " ) ")
    }

    fun setTotalSpace(totalSpace: Long?) {
        try {
            pbStorageSettings?.let {
                // Total and used are both divided by 1000, which keeps their ratio: 8,000,000
                // total and 2,000,000 used give a max of 8000 and progress of 2000. A null total
                // fails at the !! below and is caught, leaving max unchanged.
                val maxSpace = (totalSpace?.div(1000))?.toInt()
                it.max = maxSpace!!
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setStorageSpaceUsed(space: Long?) {
        try {
            pbStorageSettings?.let {
                it.progress = (space!!/1000).toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setStorageDevice(progressDevice: String) {
        tvStorageSettings?.let {
            it.text = progressDevice
        }
    }
}
