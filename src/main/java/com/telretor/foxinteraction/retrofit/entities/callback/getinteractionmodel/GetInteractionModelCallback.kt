package com.telretor.foxinteraction.retrofit.entities.callback.getinteractionmodel

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity
import com.telretor.foxinteraction.retrofit.entities.bases.Callback

/**
 * The "data" JSON array of models; null when the response omits it.
 */
class GetInteractionModelCallback: Callback () {
    /**
     * Callers must tell a null list (key absent) apart from an empty one.
     */
    @SerializedName("data")
    var data: List<InteractionModelEntity>? = null
}
