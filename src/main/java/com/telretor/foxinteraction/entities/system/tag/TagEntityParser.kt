/*
 * Maps TagEntity to and from database rows through companion functions. The seven column keys in
 * toContentValues are the same as those read in fromCursor, so a written entity reads back with
 * the same values. Renaming a column means changing both functions.
 */
package com.telretor.foxinteraction.entities.system.tag

import android.content.ContentValues
import android.database.Cursor

class TagEntityParser {
    
    companion object {

        /**
         * Reads the row the cursor currently points at; the caller must position the cursor before
         * calling.
         */
        fun fromCursor(cursor: Cursor): TagEntity {
            
            val tagEntity = TagEntity()
            // getLong returns a primitive, so after a read the Long ids are never null, even
            // though the fields allow null.
            tagEntity.idSystemTable = cursor.getLong(cursor.getColumnIndex("idSystemTable"))
            tagEntity.idInteractionModel = cursor.getLong(cursor.getColumnIndex("id_interacao_modelo"))
            tagEntity.desSystemTableDatabase = cursor.getString(cursor.getColumnIndex("desSystemTableDatabase"))
            tagEntity.pkSystemTableDatabase = cursor.getString(cursor.getColumnIndex("pkSystemTableDatabase"))
            tagEntity.desSystemTable = cursor.getString(cursor.getColumnIndex("desSystemTable"))
            // The register tag id is read as text, matching its String type in the entity.
            tagEntity.idSystemTableRegisterTag =cursor.getString(cursor.getColumnIndex("idSystemTableRegisterTag"))
            tagEntity.desSystemTableRegisterTag = cursor.getString(cursor.getColumnIndex("desSystemTableRegisterTag"))
            
            return tagEntity
            
        }

        /**
         * Null properties are put as null values, not left out, so every one of the seven keys is
         * present.
         */
        fun toContentValues(tagEntity: TagEntity): ContentValues {
            
            val values = ContentValues()
            
            values.put("idSystemTable", tagEntity.idSystemTable)
            values.put("id_interacao_modelo", tagEntity.idInteractionModel)
            values.put("desSystemTableDatabase", tagEntity.desSystemTableDatabase)
            values.put("pkSystemTableDatabase", tagEntity.pkSystemTableDatabase)
            values.put("desSystemTable", tagEntity.desSystemTable)
            values.put("idSystemTableRegisterTag", tagEntity.idSystemTableRegisterTag)
            values.put("desSystemTableRegisterTag", tagEntity.desSystemTableRegisterTag)
            
            return values
            
        }

    }
    
}
