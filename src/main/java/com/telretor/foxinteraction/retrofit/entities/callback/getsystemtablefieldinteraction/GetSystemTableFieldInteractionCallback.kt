package com.telretor.foxinteraction.retrofit.entities.callback.getsystemtablefieldinteraction

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.systemtableinteractionfield.SystemTableFieldInteractionEntity
import com.telretor.foxinteraction.retrofit.entities.bases.Callback

/**
 * The "data" JSON array of identifier fields (getIdentifierValues); null when the response omits it.
 */
class GetSystemTableFieldInteractionCallback: Callback () {
    /**
     * An empty JSON array maps to an empty list, while an absent or null key leaves this null.
     */
    @SerializedName("data")
    var data: List<SystemTableFieldInteractionEntity>? = null
}
