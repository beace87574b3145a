/*
 * Delayed step posted by FinishWithoutSyncClickListener. It dismisses that listener's alert, logs
 * a medium-priority Crashlytics message and finishes the activity; SyncService is not started.
 */
package com.telretor.foxinteraction.ui.activities

import android.support.v7.app.AlertDialog
import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity

internal class FinishWithoutSyncRunnable(
    private val outer: FinishWithoutSyncClickListener,
    private val alert: AlertDialog
) : Runnable {

    override fun run() {
        alert.dismiss()
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, outer.activity.TAG,
            "Interação finalizada sem sincronização")
        outer.activity.finish()
    }

}
