package com.telretor.foxinteraction.entities.system.documentandquestion

import java.io.Serializable

/**
 * Pairs a system table row id with an optional linked question and the user's answer. The
 * companion keys are the column names.
 */
class DocumentAndQuestionEntity: Serializable {

    /** id da tabela que está sendo alterada, podendo ser documento, foto, assinatura, audio ou mapeado **/
    var idSystemTable: Long? = null

    /** enunciado da questão vinculada, pode não haver vinculo na verdade **/
    var statement: String? = null

    /** resposta do usuário para o documento **/
    var response: String? = null

    override fun toString(): String {
        return "DocumentAndQuestionEntity(idSystemTable=$idSystemTable, statement=$statement, response=$response)"
    }


    /**
     * Shared by the parser for both reading and writing, so the cursor and ContentValues column
     * names cannot drift apart.
     */
    companion object {
        val ID_SYSTEM_TABLE: String = "idSystemTable"
        val STATEMENT : String = "statement"
        val RESPONSE : String = "response"
    }


}
