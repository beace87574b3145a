/*
 * Function object that finds the Button with id btn_positive inside the given view on each call.
 */
package com.telretor.foxinteraction.ui.activities

import android.view.View
import android.widget.Button
import com.telretor.foxinteraction.R

internal class AskFinishPositiveButton(private val view: View) : () -> Button {

    override fun invoke() = view.findViewById<Button>(R.id.btn_positive)

}
