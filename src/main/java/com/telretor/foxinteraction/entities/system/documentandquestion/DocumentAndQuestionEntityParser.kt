/*
 * Moves DocumentAndQuestionEntity data between a cursor row and ContentValues, taking every column
 * name from the entity's companion constants so both directions use the same keys.
 */
package com.telretor.foxinteraction.entities.system.documentandquestion

import android.content.ContentValues
import android.database.Cursor

class DocumentAndQuestionEntityParser {

    companion object {

        fun fromCursor(cursor: Cursor): DocumentAndQuestionEntity {

            val entity = DocumentAndQuestionEntity()

            // The cursor must already be on a row. getLong cannot yield null, so idSystemTable is
            // set even when the column is NULL.
            entity.idSystemTable = cursor.getLong(cursor.getColumnIndex(DocumentAndQuestionEntity.ID_SYSTEM_TABLE))
            entity.statement = cursor.getString(cursor.getColumnIndex(DocumentAndQuestionEntity.STATEMENT))
            entity.response = cursor.getString(cursor.getColumnIndex(DocumentAndQuestionEntity.RESPONSE))

            return entity
        }

        fun toContentValues(documentAndQuestionEntity: DocumentAndQuestionEntity) : ContentValues {

            val values = ContentValues()

            // Null fields are put as null values rather than left out.
            values.put(DocumentAndQuestionEntity.ID_SYSTEM_TABLE, documentAndQuestionEntity.idSystemTable)
            values.put(DocumentAndQuestionEntity.STATEMENT, documentAndQuestionEntity.statement)
            values.put(DocumentAndQuestionEntity.RESPONSE, documentAndQuestionEntity.response)

            return values
        }
    }
}
