/*
 * Dialog click handler that either finishes quietly or offers a sync. When suggestSync is false,
 * it shows the simple finished alert and posts SuggestSyncFinishRunnable to run two seconds later.
 * When suggestSync is true, it shows an attention dialog with two buttons: the positive one goes
 * to SuggestSyncNowListener and the negative one to SuggestSyncLaterListener. Both listeners
 * receive this object to reach the activity.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.DialogInterface
import android.os.Handler
import android.support.v7.app.AlertDialog
import com.telretor.foxinteraction.R

internal class SuggestSyncClickListener(
    val activity: InteractionActivity,
    private val suggestSync: Boolean
) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        if (!suggestSync) {
            val alert = activity.showAlertSimple(
                activity.getString(R.string.activity_interaction_finished_title))

            // The runnable gets this listener and the alert, so it can dismiss the alert and
            // finish the activity after 2000 ms.
            Handler().postDelayed(SuggestSyncFinishRunnable(this, alert), 2000)
        } else {
            // Because the dialog cannot be cancelled, neither back nor an outside tap closes it;
            // one of the two buttons must decide the outcome.
            val alert = AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.default_attention))
                .setMessage(activity.getString(R.string.activity_interaction_sync))
                .setPositiveButton(
                    activity.getString(R.string.activity_interaction_sync_now),
                    SuggestSyncNowListener(this))
                .setNegativeButton(
                    activity.getString(R.string.activity_interaction_sync_later),
                    SuggestSyncLaterListener(this))
                .setCancelable(false)
            alert.create().show()
        }
    }

}
