package com.telretor.foxinteraction.retrofit.entities.callback.setinteractionitemresponse

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Remote id the server gave the sent answer item.
 */
class Data: Serializable {
    /**
     * Same key as the document answer, but here it holds the answer item's remote id.
     */
    @SerializedName("id_interacao_item")
    var idInteractionItem: Int? = null
}
