/*
 * Reads a dynamic content row into a DynamicContentEntity, filling its id, des and funcao_conteudo
 * fields from the cursor's current position.
 */
package com.telretor.foxinteraction.entities.system.dynamiccontent

import android.content.ContentValues
import android.database.Cursor

class DynamicContentEntityParser {

    companion object {

        fun fromCursor(cursor: Cursor) : DynamicContentEntity {

            val entity = DynamicContentEntity()

            // getLong returns a primitive, so idDynamicContent is never left null by this read.
            entity.idDynamicContent = cursor.getLong(cursor.getColumnIndex("id_conteudo_dinamico"))
            entity.des = cursor.getString(cursor.getColumnIndex("des"))
            entity.funtionContent = cursor.getString(cursor.getColumnIndex("funcao_conteudo"))

            return entity
        }

        fun toContentValues() : ContentValues {

            return ContentValues()
        }
    }
}
