/*
 * Holds one option of an interaction model question as a Serializable bean. Gson fills it from the
 * JSON keys in @SerializedName, and InteractionModelQuestionOptionEntityParser fills it from
 * database columns with the same names. Every field is nullable and starts null.
 */
package com.telretor.foxinteraction.entities.system.interactionmodelquestionoption

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InteractionModelQuestionOptionEntity : Serializable {
    @SerializedName("id_interacao_modelo_pesquisa_item")
    var idInteractionModelQuestionOption: Int? = null
    @SerializedName("id_interacao_modelo_pesquisa")
    var idInteractionModelQuestion: Int? = null
    @SerializedName("visivel")
    var visible: Int? = null
    @SerializedName("ordem")
    var sequence: Int? = null
    @SerializedName("peso_sequencia")
    var weightSequence: Int? = null
    @SerializedName("pontuacao")
    var score: Double? = null
    @SerializedName("des")
    var des: String? = null
    @SerializedName("cor")
    var color: String? = null
}
