/*
 * Serializable bean for one interaction item; Gson fills each nullable field from the key in its
 * @SerializedName, leaving it null when the key is absent.
 */
package com.telretor.foxinteraction.entities.system.interactionitem

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

class InteractionItemEntity : Serializable {
    @SerializedName("id_interacao_item_local")
    var idInteractionItemLocal: Int? = null

    @SerializedName("id_interacao_item_remoto")
    var idInteractionItemRemote: Int? = null

    @SerializedName("id_interacao_local")
    var idInteractionLocal: Int? = null

    @SerializedName("id_interacao")
    var idInteractionRemote: Int? = null

    /**
     * InteractionItemEntityParser neither reads nor writes this field, so it stays null after
     * fromCursor.
     */
    @SerializedName("id_interacao_stat_android")
    var idInteractionStatAndroid: Int? = null

    @SerializedName("id_tabela_sistema")
    var idSystemTable: Int? = null

    @SerializedName("id_registro")
    var idRegister: Int? = null

    @SerializedName("dt_last_sync")
    var dtLastSync: Date? = null

    @SerializedName("hash")
    var hash: String? = null
}
