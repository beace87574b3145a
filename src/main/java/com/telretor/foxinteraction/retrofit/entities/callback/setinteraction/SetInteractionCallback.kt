package com.telretor.foxinteraction.retrofit.entities.callback.setinteraction

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity
import com.telretor.foxinteraction.retrofit.entities.bases.Callback

/**
 * "data" is the interaction as the server stored it; its "id_interacao" is the remote id.
 */
class SetInteractionCallback: Callback () {
    /**
     * Null when omitted, and then the remote id is unavailable even if success is true.
     */
    @SerializedName("data")
    var data: InteractionEntity? = null
}
