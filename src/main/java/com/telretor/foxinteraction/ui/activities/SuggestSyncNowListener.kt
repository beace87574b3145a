/*
 * Positive-button handler of the sync suggestion dialog. It shows a finished alert with a title
 * and message that cannot be cancelled. Two seconds later it dismisses that alert, logs a
 * medium-priority Crashlytics message, starts SyncService and finishes the activity.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.support.v7.app.AlertDialog
import com.crashlytics.android.Crashlytics
import com.telretor.foxinteraction.R
import com.telretor.foxinteraction.service.SyncService
import com.telretor.foxinteraction.ui.activities.bases.ToolbarActivity

internal class SuggestSyncNowListener(
    private val outer: SuggestSyncClickListener
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Because the alert cannot be cancelled, the user cannot close it early; only the delayed
        // step dismisses it.
        val alert = AlertDialog.Builder(outer.activity)
            .setTitle(outer.activity.getString(R.string.activity_interaction_finished_title))
            .setMessage(outer.activity.getString(R.string.activity_interaction_finished_message))
            .setCancelable(false)
            .show()

        // Handler() uses the current thread's Looper, so this lambda runs on the UI thread 2000 ms
        // after the click.
        Handler().postDelayed({
            alert.dismiss()
            Crashlytics.log(ToolbarActivity.MEDIUM_PRIORITY, outer.activity.TAG,
                "Interação finalizada e início de sincronização")
            // The service is started before finish(), so the sync is requested while the activity
            // is still a valid Context.
            outer.activity.startService(Intent(outer.activity, SyncService::class.java))
            outer.activity.finish()
        }, 2000)
    }

}
