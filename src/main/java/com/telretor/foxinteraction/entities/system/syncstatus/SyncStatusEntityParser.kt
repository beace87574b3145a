/*
 * Maps SyncStatusEntity to and from database rows through companion functions that read and write
 * the entity's two column constants.
 */
package com.telretor.foxinteraction.entities.system.syncstatus

import android.content.ContentValues
import android.database.Cursor

class SyncStatusEntityParser {
    companion object {
        fun fromCursor(cursor: Cursor): SyncStatusEntity {
            val totalSyncronized = SyncStatusEntity()
            totalSyncronized.total = cursor.getInt(cursor.getColumnIndex(SyncStatusEntity.COLUMN_TOTAL))
            // getInt returns a plain Int, so synchronized is never null after a cursor read, even
            // though the field allows null.
            totalSyncronized.synchronized = cursor.getInt(cursor.getColumnIndex(SyncStatusEntity.COLUMN_SYNCHRONIZED))
            return totalSyncronized
        }

        fun toContentValues(totalSyncronizedEntity: SyncStatusEntity): ContentValues {
            val values = ContentValues()
            values.put(SyncStatusEntity.COLUMN_TOTAL, totalSyncronizedEntity.total)
            // synchronized can be null here; it is then put as a null value under the key.
            values.put(SyncStatusEntity.COLUMN_SYNCHRONIZED, totalSyncronizedEntity.synchronized)
            return values
        }
    }
}
