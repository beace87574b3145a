/*
 * Serializable bean for an interaction model as Gson decodes it: scalar settings under snake_case
 * keys, plus four nested lists of questions, documents, tags and option sequences. Every field is
 * nullable and starts null, so a key absent from the JSON, including a missing list, leaves null
 * rather than an empty list. toString renders the scalar fields and the nested lists, each list
 * through its elements' own toString.
 */
package com.telretor.foxinteraction.entities.system.interactionmodel

import com.google.gson.annotations.SerializedName
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity
import com.telretor.foxinteraction.entities.system.tag.TagEntity

import java.io.Serializable

class InteractionModelEntity  : Serializable {
    @SerializedName("id_interacao_modelo")
    var id: Int? = null

    /**
     * Identifier settings come in three slots (main, 2 and 3), each an id paired with a des
     * string; the stat_duplicidade fields below use the same three slots.
     */
    @SerializedName("id_tabela_sistema_campo_identificador_principal")
    var idSystemTableIdentifierFieldMain: Int? = null

    /**
     * The id of a duplicity-check function, kept as a bare Int with no link here to the fields it
     * checks.
     */
    @SerializedName("id_funcao_verifica_duplicidade")
    var idFunctionCheckDuplicity: Int? = null

    @SerializedName("des_tabela_sistema_campo_identificador_principal")
    var desSystemTableIdentifierFieldMain: String? = null

    @SerializedName("id_tabela_sistema_campo_identificador_2")
    var idSystemTableIdentifierField2: Int? = null

    @SerializedName("des_tabela_sistema_campo_identificador_2")
    var desSystemTableIdentifierField2: String? = null

    @SerializedName("id_tabela_sistema_campo_identificador_3")
    var idSystemTableIdentifierField3: Int? = null

    @SerializedName("des_tabela_sistema_campo_identificador_3")
    var desSystemTableIdentifierField3: String? = null

    @SerializedName("stat_duplicidade_principal")
    var duplicityStatMain: Int? = null

    @SerializedName("stat_duplicidade_2")
    var duplicityStat2: Int? = null

    @SerializedName("stat_duplicidade_3")
    var duplicityStat3: Int? = null

    @SerializedName("des")
    var des: String? = null

    @SerializedName("id_usuario_execucao_previsto")
    var idUserExecutionPlanned: Int? = null

    /**
     * niv_1 to niv_5 are five independent nullable Ints; no code here checks or orders them.
     */
    @SerializedName("niv_1")
    var niv1: Int? = null

    @SerializedName("niv_2")
    var niv2: Int? = null

    @SerializedName("niv_3")
    var niv3: Int? = null

    @SerializedName("niv_4")
    var niv4: Int? = null

    @SerializedName("niv_5")
    var niv5: Int? = null

    @SerializedName("qtd_interacoes_previsto")
    var qtdInteractionsPlanned: Int? = null

    @SerializedName("prioridade_planejado")
    var priorityPlanned: String? = null

    @SerializedName("cor")
    var color: String? = null

    /**
     * Holds the raw string from the JSON key icone; nothing here loads it or checks it as a path.
     */
    @SerializedName("icone")
    var iconFilepath: String? = null

    @SerializedName("obs")
    var obs: String? = null

    /**
     * The nested lists use capitalized keys, unlike the snake_case scalars, and Gson builds each
     * element as its own entity type.
     */
    @SerializedName("InteractionModelQuestion")
    var interactionModelQuestionEntity : List<InteractionModelQuestionEntity>? = null

    @SerializedName("InteractionModelDocument")
    var interactionModelDocumentEntity: List<InteractionModelDocumentEntity>? = null

    @SerializedName("Tag")
    var tags:  List<TagEntity>? = null

    @SerializedName("sequences")
    var interactionModelQuestionOptionSequence : List<InteractionModelQuestionOptionSequenceEntity>? = null

    /**
     * Typed as Int rather than Boolean, so the JSON must carry a number; the property name repeats
     * the snake_case key.
     */
    @SerializedName("allow_unplanned_interaction")
    var allow_unplanned_interaction: Int? = null

    /**
     * Lists every field in declaration order except allow_unplanned_interaction, which does not
     * appear in the output.
     */
    override fun toString(): String {
        return "InteractionModelEntity(id=$id, idSystemTableIdentifierFieldMain=$idSystemTableIdentifierFieldMain, idFunctionCheckDuplicity=$idFunctionCheckDuplicity, desSystemTableIdentifierFieldMain=$desSystemTableIdentifierFieldMain, idSystemTableIdentifierField2=$idSystemTableIdentifierField2, desSystemTableIdentifierField2=$desSystemTableIdentifierField2, idSystemTableIdentifierField3=$idSystemTableIdentifierField3, desSystemTableIdentifierField3=$desSystemTableIdentifierField3, duplicityStatMain=$duplicityStatMain, duplicityStat2=$duplicityStat2, duplicityStat3=$duplicityStat3, des=$des, idUserExecutionPlanned=$idUserExecutionPlanned, niv1=$niv1, niv2=$niv2, niv3=$niv3, niv4=$niv4, niv5=$niv5, qtdInteractionsPlanned=$qtdInteractionsPlanned, priorityPlanned=$priorityPlanned, color=$color, iconFilepath=$iconFilepath, obs=$obs, interactionModelQuestionEntity=$interactionModelQuestionEntity, interactionModelDocumentEntity=$interactionModelDocumentEntity, tags=$tags, interactionModelQuestionOptionSequence=$interactionModelQuestionOptionSequence)"
    }


}
