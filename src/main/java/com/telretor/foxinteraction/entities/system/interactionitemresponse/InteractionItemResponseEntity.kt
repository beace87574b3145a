/*
 * Serializable bean for one response: the ids of a model question and its chosen option, plus a
 * free-text answer, each nullable and filled by Gson from its @SerializedName key.
 */
package com.telretor.foxinteraction.entities.system.interactionitemresponse

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class InteractionItemResponseEntity : Serializable {
    @SerializedName("id_interacao_item_pesquisa")
    var idInteractionItemReponse: Int? = null

    @SerializedName("id_interacao_modelo_pesquisa")
    var idInteractionModelQuestion: Int? = null

    @SerializedName("id_interacao_modelo_pesquisa_item")
    var idInteractionModelQuestionOption: Int? = null

    @SerializedName("resposta_livre")
    var freeAnswer: String? = null
}
