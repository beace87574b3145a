/*
 * Stores a choice-dialog selection by copying the clicked description into a shared Ref, so any
 * code holding the same Ref sees the latest pick.
 */
package com.telretor.foxinteraction.ui.activities

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

internal class InteractionModelClickListener(private val selectedItem: Ref.ObjectRef<String?>,
    private val interactionModelsDescription: ArrayList<String>)
    : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // which is the clicked item's position, so 1 selects the second description; each later
        // click overwrites the earlier one.
        selectedItem.element = interactionModelsDescription[which]
    }

}
