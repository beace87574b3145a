/*
 * Holds one option sequence entry of an interaction model as a Serializable bean. Gson fills it
 * from the @SerializedName keys, and InteractionModelQuestionOptionSequenceEntityParser fills it
 * from database columns. Every field is nullable and starts null.
 */
package com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InteractionModelQuestionOptionSequenceEntity : Serializable {
    @SerializedName("id_interacao_modelo_pesquisa_item_sequencia")
    var idInteractionModelQuestionOptionSequence: Int? = null
    @SerializedName("id_interacao_modelo_pesquisa_item")
    var idInteractionModelQuestionOption: Int? = null
    @SerializedName("id_interacao_modelo_pesquisa")
    var idInteractionModelQuestion: Int? = null
    @SerializedName("id_interacao_modelo")
    var idInteractionModel: Int? = null
    @SerializedName("probabilidade")
    var probability: Double? = null
    @SerializedName("ordem_fluxo_destino")
    var sequenceFlowDestiny: Int? = null
    @SerializedName("ordem_fluxo_origem")
    var sequenceFlowOrigin: Int? = null
    /**
     * Unlike the numeric fields this is a String, so the parser reads it with getString and stores
     * it as text.
     */
    @SerializedName("soma_peso_sequencia")
    var sumWeightSequence: String? = null
    @SerializedName("finalizar_interacao")
    var finishInteraction: Int? = null
}
