/*
 * Converts between rows of the interaction model question table and
 * InteractionModelQuestionEntity. fromCursor reads the cursor's current row, and toContentValues
 * builds an insert or update map with the same eleven column names. The nested option list is
 * handled by neither method, so options are neither loaded nor stored through this class.
 */
package com.telretor.foxinteraction.entities.system.interactionmodelquestion

import android.content.ContentValues
import android.database.Cursor

class InteractionModelQuestionEntityParser {


    companion object {

        /**
         * Every column is read with no guard, so if the query lacks any of the eleven,
         * getColumnIndex returns -1 and the read throws. Integer fields such as maxScore and
         * validateResponse are filled through getInt, so they always hold a number after this
         * call.
         */
        fun fromCursor(cursor: Cursor): InteractionModelQuestionEntity {
            val interactionModelQuestionEntity = InteractionModelQuestionEntity()

            interactionModelQuestionEntity.idInteractionModelQuestion = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_pesquisa"))
            interactionModelQuestionEntity.idInteractionModel = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo"))
            interactionModelQuestionEntity.sequenceFlow = cursor.getInt(cursor.getColumnIndex("ordem_fluxo"))
            interactionModelQuestionEntity.des = cursor.getString(cursor.getColumnIndex("des"))
            interactionModelQuestionEntity.optional = cursor.getInt(cursor.getColumnIndex("opcional"))
            interactionModelQuestionEntity.idModeClassification = cursor.getInt(cursor.getColumnIndex("id_modo_classificacao"))
            interactionModelQuestionEntity.idTypeFieldResponse  = cursor.getInt(cursor.getColumnIndex("id_tipo_campo_resposta"))
            interactionModelQuestionEntity.obs = cursor.getString(cursor.getColumnIndex("obs"))
            interactionModelQuestionEntity.idDynamicContent  = cursor.getInt(cursor.getColumnIndex("id_conteudo_dinamico"))
            interactionModelQuestionEntity.validateResponse  = cursor.getInt(cursor.getColumnIndex("validar_resposta"))
            interactionModelQuestionEntity.maxScore  = cursor.getInt(cursor.getColumnIndex("pontuacao_maxima"))

            return interactionModelQuestionEntity
        }

        /**
         * Puts the question's own key id_interacao_modelo_pesquisa along with the parent
         * id_interacao_modelo, so each written row links back to its model. Null fields are stored
         * as NULL rather than skipped.
         */
        fun toContentValues(interactionModelQuestionEntity: InteractionModelQuestionEntity): ContentValues {
            var values = ContentValues()

            values.put("id_interacao_modelo_pesquisa", interactionModelQuestionEntity.idInteractionModelQuestion)
            values.put("id_interacao_modelo", interactionModelQuestionEntity.idInteractionModel)
            values.put("ordem_fluxo", interactionModelQuestionEntity.sequenceFlow)
            values.put("des", interactionModelQuestionEntity.des)
            values.put("opcional", interactionModelQuestionEntity.optional)
            values.put("id_modo_classificacao", interactionModelQuestionEntity.idModeClassification)
            values.put("id_tipo_campo_resposta", interactionModelQuestionEntity.idTypeFieldResponse)
            values.put("obs", interactionModelQuestionEntity.obs)
            values.put("id_conteudo_dinamico", interactionModelQuestionEntity.idDynamicContent)
            values.put("validar_resposta", interactionModelQuestionEntity.validateResponse)
            values.put("pontuacao_maxima", interactionModelQuestionEntity.maxScore)

            return values
        }
    }
}
