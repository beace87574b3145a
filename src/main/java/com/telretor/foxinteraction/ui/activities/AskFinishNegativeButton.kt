/*
 * Function object that finds the Button with id btn_negative inside the given view on each call.
 */
package com.telretor.foxinteraction.ui.activities

import android.view.View
import android.widget.Button
import com.telretor.foxinteraction.R

internal class AskFinishNegativeButton(private val view: View) : () -> Button {

    override fun invoke() = view.findViewById<Button>(R.id.btn_negative)

}
