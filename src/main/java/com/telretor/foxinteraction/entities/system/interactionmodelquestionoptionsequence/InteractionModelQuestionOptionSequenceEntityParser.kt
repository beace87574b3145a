/*
 * Converts InteractionModelQuestionOptionSequenceEntity to and from SQLite rows through two
 * stateless companion functions. fromCursor reads a cursor's current row, and toContentValues
 * builds an insert or update map. Both use the same nine column names. These match the entity's
 * JSON keys except for sequenceFlowDestiny, whose column is ordem_fluxo while its JSON key is
 * ordem_fluxo_destino.
 */
package com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence

import android.content.ContentValues
import android.database.Cursor

class InteractionModelQuestionOptionSequenceEntityParser {
    companion object {
        /**
         * Reads the row the cursor is already on without moving or closing it. The Int and Double
         * fields always come back non-null because getInt and getDouble return primitives.
         * sumWeightSequence is the only field that can read back as null.
         */
        fun fromCursor(cursor: Cursor): InteractionModelQuestionOptionSequenceEntity {
            val questionOptionSequenceEntity = InteractionModelQuestionOptionSequenceEntity()

            questionOptionSequenceEntity.idInteractionModelQuestionOptionSequence = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_pesquisa_item_sequencia"))
            questionOptionSequenceEntity.idInteractionModelQuestionOption = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_pesquisa_item"))
            questionOptionSequenceEntity.idInteractionModelQuestion = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_pesquisa"))
            questionOptionSequenceEntity.idInteractionModel = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo"))
            questionOptionSequenceEntity.probability = cursor.getDouble(cursor.getColumnIndex("probabilidade"))
            // Reads column ordem_fluxo, the same name toContentValues writes, not the
            // ordem_fluxo_destino JSON key. Renaming one side without the other breaks the round
            // trip.
            questionOptionSequenceEntity.sequenceFlowDestiny = cursor.getInt(cursor.getColumnIndex("ordem_fluxo"))
            questionOptionSequenceEntity.sequenceFlowOrigin = cursor.getInt(cursor.getColumnIndex("ordem_fluxo_origem"))
            questionOptionSequenceEntity.sumWeightSequence = cursor.getString(cursor.getColumnIndex("soma_peso_sequencia"))
            questionOptionSequenceEntity.finishInteraction = cursor.getInt(cursor.getColumnIndex("finalizar_interacao"))

            return questionOptionSequenceEntity
        }

        /**
         * Null fields are put as null values, so their columns are written as NULL rather than
         * omitted.
         */
        fun toContentValues(questionOptionSequenceEntity: InteractionModelQuestionOptionSequenceEntity): ContentValues {
            val contentValues = ContentValues()

            contentValues.put("id_interacao_modelo_pesquisa_item_sequencia", questionOptionSequenceEntity.idInteractionModelQuestionOptionSequence)
            contentValues.put("id_interacao_modelo_pesquisa_item", questionOptionSequenceEntity.idInteractionModelQuestionOption)
            contentValues.put("id_interacao_modelo_pesquisa", questionOptionSequenceEntity.idInteractionModelQuestion)
            contentValues.put("id_interacao_modelo", questionOptionSequenceEntity.idInteractionModel)
            contentValues.put("probabilidade", questionOptionSequenceEntity.probability)
            contentValues.put("ordem_fluxo", questionOptionSequenceEntity.sequenceFlowDestiny)
            contentValues.put("ordem_fluxo_origem", questionOptionSequenceEntity.sequenceFlowOrigin)
            contentValues.put("soma_peso_sequencia", questionOptionSequenceEntity.sumWeightSequence)
            contentValues.put("finalizar_interacao", questionOptionSequenceEntity.finishInteraction)

            return contentValues
        }
    }
}
