/*
 * Negative-button handler of the sync suggestion dialog. It shows the simple finished alert. Two
 * seconds later it dismisses the alert, logs a medium-priority Crashlytics message and finishes
 * the activity without starting a sync.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.DialogInterface
import android.os.Handler
import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity

internal class SuggestSyncLaterListener(
    private val outer: SuggestSyncClickListener
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val alert = outer.activity.showAlertSimple(
            outer.activity.getString(R.string.activity_interaction_finished_title)
        )

        // The lambda captures alert and outer, so the activity stays referenced until the 2000 ms
        // delay elapses on the UI thread's Handler.
        Handler().postDelayed({
            alert.dismiss()
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, outer.activity.TAG,
                "Interação finalizada sem sincronização")
            outer.activity.finish()
        }, 2000)
    }

}
