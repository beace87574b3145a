/*
 * Holds one question of an interaction model together with its answer options. The class is
 * Java-serializable, and Gson maps it to JSON through @SerializedName keys.
 */
package com.telretor.foxinteraction.entities.system.interactionmodelquestion

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoption.InteractionModelQuestionOptionEntity

import java.io.Serializable

class InteractionModelQuestionEntity: Serializable {

    /**
     * Every scalar key equals the database column that InteractionModelQuestionEntityParser reads
     * and writes. Each field starts as null until Gson or the parser sets it.
     */
    @SerializedName("id_interacao_modelo_pesquisa") var idInteractionModelQuestion: Int? = null
    @SerializedName("id_interacao_modelo") var idInteractionModel: Int? = null
    @SerializedName("ordem_fluxo") var sequenceFlow: Int? = null
    @SerializedName("des") var des: String? = null
    @SerializedName("opcional") var optional: Int? = null
    @SerializedName("id_modo_classificacao") var idModeClassification: Int? = null
    @SerializedName("id_tipo_campo_resposta") var idTypeFieldResponse: Int? = null
    @SerializedName("obs") var obs: String? = null
    @SerializedName("id_conteudo_dinamico") var idDynamicContent: Int? = null
    @SerializedName("validar_resposta") var validateResponse: Int? = null
    @SerializedName("pontuacao_maxima") var maxScore: Int? = null

    /**
     * The options come only from JSON under this key. The parser neither reads nor writes them, so
     * an entity built from a cursor has null here.
     */
    @SerializedName("InteractionModelQuestionOption")
    var interactionModelQuestionOption : List<InteractionModelQuestionOptionEntity>? = null


    override fun toString(): String {
        return "InteractionModelQuestionEntity(idInteractionModelQuestion=$idInteractionModelQuestion, idInteractionModel=$idInteractionModel, sequenceFlow=$sequenceFlow, des=$des, optional=$optional, idModeClassification=$idModeClassification, idTypeFieldResponse=$idTypeFieldResponse, obs=$obs, idDynamicContent=$idDynamicContent, validateResponse=$validateResponse, maxScore=$maxScore, interactionModelQuestionOption=$interactionModelQuestionOption)"
    }

}
