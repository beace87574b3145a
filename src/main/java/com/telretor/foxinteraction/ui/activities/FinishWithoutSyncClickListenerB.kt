/*
 * Dialog click handler that shows the activity's simple alert with the finished title. Two seconds
 * later FinishWithoutSyncRunnableB dismisses it and finishes the activity without starting a sync.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.DialogInterface
import android.os.Handler
import com.telretor.foxinteraction.R

internal class FinishWithoutSyncClickListenerB(
    val activity: InteractionActivity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The dialog returned here is handed to the runnable, which dismisses it.
        val alert = activity.showAlertSimple(
            activity.getString(R.string.activity_interaction_finished_title)
        )

        Handler().postDelayed(FinishWithoutSyncRunnableB(this, alert), 2000)
    }

}
