/*
 * Converts InteractionModelQuestionOptionEntity to and from SQLite rows through two stateless
 * companion functions. fromCursor reads the cursor's current row into a new entity.
 * toContentValues builds the column map for an insert or update. Both use the same eight column
 * names, which match the entity's JSON keys, so a row written by one reads back through the other.
 */
package com.telretor.foxinteraction.entities.system.interactionmodelquestionoption

import android.content.ContentValues
import android.database.Cursor

class InteractionModelQuestionOptionEntityParser {
    companion object {
        /**
         * Reads only the row the cursor already points at and neither moves nor closes it, so the
         * caller must position the cursor first and close it afterwards. getInt and getDouble
         * return primitives, so the Int and Double fields come back non-null even though the
         * entity allows null. Only des and color can read back as null.
         */
        fun fromCursor(cursor: Cursor): InteractionModelQuestionOptionEntity {
            val interactionModelQuestionOptionEntity = InteractionModelQuestionOptionEntity()

            interactionModelQuestionOptionEntity.idInteractionModelQuestionOption = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_pesquisa_item"))
            interactionModelQuestionOptionEntity.idInteractionModelQuestion = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_pesquisa"))
            interactionModelQuestionOptionEntity.visible = cursor.getInt(cursor.getColumnIndex("visivel"))
            interactionModelQuestionOptionEntity.sequence = cursor.getInt(cursor.getColumnIndex("ordem"))
            interactionModelQuestionOptionEntity.weightSequence = cursor.getInt(cursor.getColumnIndex("peso_sequencia"))
            interactionModelQuestionOptionEntity.score = cursor.getDouble(cursor.getColumnIndex("pontuacao"))
            interactionModelQuestionOptionEntity.des = cursor.getString(cursor.getColumnIndex("des"))
            interactionModelQuestionOptionEntity.color = cursor.getString(cursor.getColumnIndex("cor"))

            return interactionModelQuestionOptionEntity
        }

        /**
         * A null field is put as a null value, so its column is written as NULL rather than left
         * out of the map.
         */
        fun toContentValues(interactionModelQuestionOptionEntity: InteractionModelQuestionOptionEntity): ContentValues {
            val contentValues = ContentValues()

            contentValues.put("id_interacao_modelo_pesquisa_item", interactionModelQuestionOptionEntity.idInteractionModelQuestionOption)
            contentValues.put("id_interacao_modelo_pesquisa", interactionModelQuestionOptionEntity.idInteractionModelQuestion)
            contentValues.put("visivel", interactionModelQuestionOptionEntity.visible)
            contentValues.put("ordem", interactionModelQuestionOptionEntity.sequence)
            contentValues.put("peso_sequencia", interactionModelQuestionOptionEntity.weightSequence)
            contentValues.put("pontuacao", interactionModelQuestionOptionEntity.score)
            contentValues.put("des", interactionModelQuestionOptionEntity.des)
            contentValues.put("cor", interactionModelQuestionOptionEntity.color)

            return contentValues
        }
    }
}
