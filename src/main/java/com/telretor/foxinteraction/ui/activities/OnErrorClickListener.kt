/*
 * Dialog click handler that calls onDone on the optional OnDoneListener for any button; when the
 * listener is null the click does nothing.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.DialogInterface
import com.telretor.foxinteraction.entities.callbacks.OnDoneListener

internal class OnErrorClickListener(private val listener: OnDoneListener?
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        listener?.onDone()
    }

}
