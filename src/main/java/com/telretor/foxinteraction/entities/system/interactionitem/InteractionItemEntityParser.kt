/*
 * Converts InteractionItemEntity to and from SQLite rows: fromCursor reads the cursor's current
 * row column by column, and toContentValues builds the matching insert or update values. Both use
 * the same column names and date pattern, so each field that toContentValues writes is read back
 * by fromCursor from the same column.
 */
package com.telretor.foxinteraction.entities.system.interactionitem

import android.content.ContentValues
import android.database.Cursor

import com.telretor.foxinteraction.system.util.DateUtils

class InteractionItemEntityParser {
    companion object{
        /**
         * Reads the row the cursor is positioned on, so the caller must move the cursor there
         * first. getInt yields a plain Int, so these ids are never null here.
         */
        fun fromCursor(cursor: Cursor): InteractionItemEntity {
            val interactionItem = InteractionItemEntity().apply {
                idInteractionItemLocal = cursor.getInt(cursor.getColumnIndex("id_interacao_item_local"))
                idInteractionItemRemote = cursor.getInt(cursor.getColumnIndex("id_interacao_item_remoto"))
                idInteractionLocal = cursor.getInt(cursor.getColumnIndex("id_interacao_local"))
                // The column is id_interacao_remote, not the JSON key id_interacao;
                // toContentValues writes the same name.
                idInteractionRemote = cursor.getInt(cursor.getColumnIndex("id_interacao_remote"))
                idSystemTable = cursor.getInt(cursor.getColumnIndex("id_tabela_sistema"))
                idRegister = cursor.getInt(cursor.getColumnIndex("id_registro"))
                dtLastSync = DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex("dt_last_sync")), "yyyy-MM-dd HH:mm:ss")
                hash = cursor.getString(cursor.getColumnIndex("hash"))
            }

            return interactionItem
        }

        fun toContentValues(interactionItemEntity: InteractionItemEntity): ContentValues {
            return ContentValues().apply {
                put("id_interacao_item_local", interactionItemEntity.idInteractionItemLocal)
                put("id_interacao_item_remoto", interactionItemEntity.idInteractionItemRemote)
                put("id_interacao_local", interactionItemEntity.idInteractionLocal)
                put("id_interacao_remote", interactionItemEntity.idInteractionRemote)
                put("id_tabela_sistema", interactionItemEntity.idSystemTable)
                put("id_registro", interactionItemEntity.idRegister)
                // The date is stored as text in the same pattern that fromCursor parses.
                put("dt_last_sync", DateUtils.dateToString(interactionItemEntity.dtLastSync, "yyyy-MM-dd HH:mm:ss"))
                put("hash", interactionItemEntity.hash)
            }
        }
    }
}
