/*
 * Delayed step of SuggestSyncClickListener's no-suggestion path. It dismisses that listener's
 * alert, logs a medium-priority Crashlytics message and finishes the activity without syncing.
 */
package com.telretor.foxinteraction.ui.activities

import android.support.v7.app.AlertDialog
import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity

internal class SuggestSyncFinishRunnable(
    private val outer: SuggestSyncClickListener,
    private val alert: AlertDialog
) : Runnable {

    override fun run() {
        alert.dismiss()
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, outer.activity.TAG,
            "Interação finalizada sem sincronização")
        outer.activity.finish()
    }

}
