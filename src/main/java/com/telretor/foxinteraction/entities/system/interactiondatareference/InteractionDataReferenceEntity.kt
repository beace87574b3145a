/*
 * Holds an interaction model id and up to three identifiers. The @SerializedName keys give Gson
 * the same names the parser uses as column names.
 */
package com.telretor.foxinteraction.entities.system.interactiondatareference

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InteractionDataReferenceEntity : Serializable {

    @SerializedName("id_interacao_modelo")
    var idInteractionModel: Int? = null
    @SerializedName("identificador_principal")
    var identifierMain: String? = null
    @SerializedName("identificador_2")
    var identifier2: String? = null
    @SerializedName("identificador_3")
    var identifier3: String? = null

}
