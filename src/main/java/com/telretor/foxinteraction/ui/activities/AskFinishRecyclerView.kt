/*
 * Function object that finds the RecyclerView with id rv_document_and_question inside the given
 * view on each call.
 */
package com.telretor.foxinteraction.ui.activities

import android.support.v7.widget.RecyclerView
import android.view.View
import com.telretor.foxinteraction.R

internal class AskFinishRecyclerView(private val view: View) : () -> RecyclerView {

    override fun invoke() = view.findViewById<RecyclerView>(R.id.rv_document_and_question)

}
