/*
 * Converts between rows of the interaction model document table and
 * InteractionModelDocumentEntity, using the same column names in both directions. fromCursor reads
 * the cursor's current row into a new entity, and toContentValues builds the map for an insert or
 * update. The caller positions the cursor on a row first and keeps the cursor open while
 * fromCursor runs.
 */
package com.telretor.foxinteraction.entities.system.interactionmodeldocument

import android.content.ContentValues
import android.database.Cursor

class InteractionModelDocumentEntityParser {


    companion object {

        /**
         * All ten columns are read without any guard, so the query must select each of them. For a
         * missing column, getColumnIndex returns -1 and the read then throws. Numeric columns go
         * through getInt, so the nullable Int fields are always given a number here, while des,
         * html and obs may come back null.
         */
        fun fromCursor(cursor: Cursor): InteractionModelDocumentEntity {
            val interactionModelDocumentEntity = InteractionModelDocumentEntity()

            interactionModelDocumentEntity.idInteractionModelDocument = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_documento"))
            interactionModelDocumentEntity.idInteractionModel = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo"))
            interactionModelDocumentEntity.idDocumentAction = cursor.getInt(cursor.getColumnIndex("id_documento_acao"))
            interactionModelDocumentEntity.idDocumentType = cursor.getInt(cursor.getColumnIndex("id_documento_tipo"))
            interactionModelDocumentEntity.idDocumentMode = cursor.getInt(cursor.getColumnIndex("id_documento_modo"))
            interactionModelDocumentEntity.des = cursor.getString(cursor.getColumnIndex("des"))
            interactionModelDocumentEntity.sequenceFlow = cursor.getInt(cursor.getColumnIndex("ordem_fluxo"))
            interactionModelDocumentEntity.optional = cursor.getInt(cursor.getColumnIndex("opcional"))
            interactionModelDocumentEntity.html = cursor.getString(cursor.getColumnIndex("html"))
            interactionModelDocumentEntity.obs = cursor.getString(cursor.getColumnIndex("obs"))

            return interactionModelDocumentEntity
        }

        /**
         * Null fields are put as null values, so an entity built from partial JSON writes NULL
         * into those columns instead of leaving them out of the map.
         */
        fun toContentValues(interactionModelDocumentEntity: InteractionModelDocumentEntity): ContentValues {
            var values = ContentValues()

            values.put("id_interacao_modelo_documento", interactionModelDocumentEntity.idInteractionModelDocument)
            values.put("id_interacao_modelo", interactionModelDocumentEntity.idInteractionModel)
            values.put("id_documento_acao", interactionModelDocumentEntity.idDocumentAction)
            values.put("id_documento_tipo", interactionModelDocumentEntity.idDocumentType)
            values.put("id_documento_modo", interactionModelDocumentEntity.idDocumentMode)
            values.put("des", interactionModelDocumentEntity.des)
            values.put("ordem_fluxo", interactionModelDocumentEntity.sequenceFlow)
            values.put("opcional", interactionModelDocumentEntity.optional)
            values.put("html", interactionModelDocumentEntity.html)
            values.put("obs", interactionModelDocumentEntity.obs)


            return values
        }
    }
}
