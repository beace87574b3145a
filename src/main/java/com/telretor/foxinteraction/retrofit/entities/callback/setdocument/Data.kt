package com.telretor.foxinteraction.retrofit.entities.callback.setdocument

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Remote id the server gave the sent document item.
 */
class Data: Serializable {
    /**
     * Boxed: null when the server sends no id for the item.
     */
    @SerializedName("id_interacao_item")
    var idInteractionItem: Int? = null
}
