/*
 * Dialog click handler that shows a finished alert that cannot be cancelled. The alert uses the
 * activity's title and message strings. Two seconds later a FinishWithSyncRunnableB dismisses it,
 * starts the sync and closes the activity.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.DialogInterface
import android.os.Handler
import android.support.v7.app.AlertDialog
import com.telretor.foxinteraction.R

internal class FinishWithSyncClickListenerB(
    val activity: InteractionActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // show() returns the dialog it built, and that dialog is kept so the runnable can dismiss
        // it.
        val alert = AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.activity_interaction_finished_title))
            .setMessage(activity.getString(R.string.activity_interaction_finished_message))
            .setCancelable(false)
            .show()

        // Handler() binds to the current thread's Looper, which is the UI thread for dialog
        // clicks, so the runnable runs there after 2000 ms.
        Handler().postDelayed(FinishWithSyncRunnableB(this, alert), 2000)
    }

}
