/*
 * Maps InteractionItemResponseEntity to and from SQLite rows, reading the cursor's current row and
 * building ContentValues from the entity's fields.
 */
package com.telretor.foxinteraction.entities.system.interactionitemresponse

import android.content.ContentValues
import android.database.Cursor

class InteractionItemResponseEntityParser {
    companion object {
        /**
         * All four columns are read, and getInt gives a plain Int, so the three ids come back
         * non-null.
         */
        fun fromCursor(cursor: Cursor): InteractionItemResponseEntity {
            val interactionItemResponse = InteractionItemResponseEntity().apply {
                idInteractionItemReponse = cursor.getInt(cursor.getColumnIndex("id_interacao_item_pesquisa"))
                idInteractionModelQuestion = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_pesquisa"))
                idInteractionModelQuestionOption = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_pesquisa_item"))
                freeAnswer = cursor.getString(cursor.getColumnIndex("resposta_livre"))
            }

            return interactionItemResponse
        }

        /**
         * Only the free answer and the two model ids are written; id_interacao_item_pesquisa,
         * which fromCursor reads, is left out of the returned values.
         */
        fun toContentValues(interactionItemResponseEntity: InteractionItemResponseEntity): ContentValues {
            return ContentValues().apply {
                put("resposta_livre", interactionItemResponseEntity.freeAnswer)
                put("id_interacao_modelo_pesquisa", interactionItemResponseEntity.idInteractionModelQuestion)
                put("id_interacao_modelo_pesquisa_item", interactionItemResponseEntity.idInteractionModelQuestionOption)
            }
        }
    }
}
