/*
 * Delayed step posted by FinishWithSyncClickListener. It dismisses that listener's alert and logs
 * a medium-priority Crashlytics message. It then starts SyncService and finishes the listener's
 * activity.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.Intent
import android.support.v7.app.AlertDialog
import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity

internal class FinishWithSyncRunnable(
    private val outer: FinishWithSyncClickListener,
    private val alert: AlertDialog
) : Runnable {

    override fun run() {
        // The alert is dismissed before finish() so it does not outlive the activity's window.
        alert.dismiss()
        Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, outer.activity.TAG,
            "Interacao finalizada e inicio de sincronização")
        // The service is started while the activity is still a live Context, before finish() is
        // called.
        outer.activity.startService(Intent(outer.activity, SyncService::class.java))
        outer.activity.finish()
    }

}
