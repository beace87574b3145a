/*
 * Converts documents between a database row and a DocumentEntity, using the same five column names
 * as the entity's Gson keys. fromCursor builds an entity from the current row, and toContentValues
 * turns one back into values for writing.
 */
package com.telretor.foxinteraction.entities.system.document

import android.content.ContentValues
import android.database.Cursor

class DocumentEntityParser {

    companion object {

        fun fromCursor(cursor: Cursor): DocumentEntity {

            val entity = DocumentEntity()

            // getInt returns a primitive, so these three nullable ids are never null after
            // reading, even where the column holds NULL.
            entity.idDocument = cursor.getInt(cursor.getColumnIndex("id_documento"))
            entity.idDocumentType = cursor.getInt(cursor.getColumnIndex("id_documento_tipo"))
            entity.idInteractionModelDocument = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo_documento"))
            entity.filePath = cursor.getString(cursor.getColumnIndex("caminho_file"))
            entity.obs = cursor.getString(cursor.getColumnIndex("obs"))
            return entity
        }

        fun toContentValues(documentEntity: DocumentEntity) : ContentValues {

            val values = ContentValues()

            values.put("id_documento", documentEntity.idDocument)
            values.put("id_documento_tipo", documentEntity.idDocumentType)
            values.put("id_interacao_modelo_documento", documentEntity.idInteractionModelDocument)
            values.put("caminho_file", documentEntity.filePath)
            values.put("obs", documentEntity.obs)

            return values
        }
    }
}
