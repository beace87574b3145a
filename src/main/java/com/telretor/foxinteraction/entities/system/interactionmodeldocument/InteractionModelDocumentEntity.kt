/*
 * Holds one document step of an interaction model. The class is Java-serializable, and Gson maps
 * it to JSON through @SerializedName keys that match the column names
 * InteractionModelDocumentEntityParser uses. Every field is nullable and starts as null, so an
 * object filled from JSON keeps null for any key the JSON lacks.
 */
package com.telretor.foxinteraction.entities.system.interactionmodeldocument

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InteractionModelDocumentEntity : Serializable {

    @SerializedName("id_interacao_modelo_documento")
    var idInteractionModelDocument: Int? = null

    @SerializedName("id_interacao_modelo")
    var idInteractionModel: Int? = null

    @SerializedName("id_documento_acao")
    var idDocumentAction: Int? = null

    @SerializedName("id_documento_tipo")
    var idDocumentType: Int? = null

    @SerializedName("id_documento_modo")
    var idDocumentMode: Int? = null

    @SerializedName("des")
    var des: String? = null

    @SerializedName("ordem_fluxo")
    var sequenceFlow: Int? = null

    @SerializedName("opcional")
    var optional: Int? = null

    @SerializedName("html")
    var html: String? = null

    @SerializedName("obs")
    var obs: String? = null


    /**
     * Lists every field, including the full html text.
     */
    override fun toString(): String {
        return "InteractionModelDocumentEntity(idInteractionModelDocument=$idInteractionModelDocument, idInteractionModel=$idInteractionModel, idDocumentAction=$idDocumentAction, idDocumentType=$idDocumentType, idDocumentMode=$idDocumentMode, des=$des, sequenceFlow=$sequenceFlow, optional=$optional, html=$html, obs=$obs)"
    }

}
