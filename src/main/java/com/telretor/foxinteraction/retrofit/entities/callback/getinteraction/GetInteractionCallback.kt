package com.telretor.foxinteraction.retrofit.entities.callback.getinteraction

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity
import com.telretor.foxinteraction.retrofit.entities.bases.Callback

/**
 * {"success", "msg", "total", "data": [...]}. SyncModelImpl streams this answer by hand, reading
 * "total" before "data".
 */
class GetInteractionCallback: Callback () {
    /**
     * Streaming relies on this key coming before "data" in the JSON; plain Gson parsing does not
     * need that order.
     */
    @SerializedName("total")
    var total: Int? = null
    @SerializedName("data")
    var data: List<InteractionEntity>? = null
}
