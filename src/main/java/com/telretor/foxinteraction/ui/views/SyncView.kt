/*
 * Declares the MVP view callbacks for refreshing syncs and receiving loaded interaction sync
 * status entities as a list.
 */
package com.telretor.foxinteraction.ui.views

import com.telretor.foxinteraction.entities.system.interactionsyncstatus.InteractionSyncStatusEntity
import com.telretor.foxinteraction.system.mvp.View

interface SyncView : View {

    fun updateSyncs()

    fun onLoadInteractionSyncStatus(data: List<InteractionSyncStatusEntity>)

}
