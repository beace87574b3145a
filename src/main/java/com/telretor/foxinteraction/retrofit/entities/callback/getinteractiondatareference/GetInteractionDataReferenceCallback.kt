package com.telretor.foxinteraction.retrofit.entities.callback.getinteractiondatareference

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.interactiondatareference.InteractionDataReferenceEntity
import com.telretor.foxinteraction.retrofit.entities.bases.Callback

/**
 * The "data" JSON array of reference rows; null when the response omits it.
 */
class GetInteractionDataReferenceCallback: Callback () {
    /**
     * An empty array gives an empty list; a missing or null key gives null.
     */
    @SerializedName("data")
    var data: List<InteractionDataReferenceEntity>? = null
}
