/*
 * Converts InteractionSyncStatusEntity to and from SQLite rows through two companion functions
 * that take every column name from the entity's COLUMN_ constants, so reader and writer cannot
 * drift apart on names. fromCursor reads the cursor's current row into a new entity, and
 * toContentValues builds the insert or update map. Origin is the one field that needs conversion,
 * to and from its enum name. The class holds no state, and its companion functions need no
 * instance.
 */
package com.telretor.foxinteraction.entities.system.interactionsyncstatus

import android.content.ContentValues
import android.database.Cursor

import com.telretor.foxinteraction.system.Consts

import java.io.Serializable

class InteractionSyncStatusEntityParser : Serializable {
    companion object {
        /**
         * Reads only the row the cursor already points at and neither moves nor closes it. The Int
         * fields come back non-null because getInt returns a primitive. Identifier,
         * identifierValue, icon, interactionObs and origin can come back null.
         */
        fun fromCursor(cursor: Cursor): InteractionSyncStatusEntity {
            val interactionSyncStatusEntiy = InteractionSyncStatusEntity()

            interactionSyncStatusEntiy.idInteraction = cursor.getInt(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_ID_INTERACTION))
            interactionSyncStatusEntiy.identifier = cursor.getString(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_IDENTIFIER))
            interactionSyncStatusEntiy.identifierValue = cursor.getString(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_IDENTIFIER_VALUE))
            interactionSyncStatusEntiy.idExecutionUser = cursor.getInt(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_ID_EXECUTION_USER))
            interactionSyncStatusEntiy.icon = cursor.getString(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_ICON))
            // Reads the two item fields in the reverse of their declaration order. Each is looked
            // up by its own column name, so the order has no effect.
            interactionSyncStatusEntiy.itemsSynchronized = cursor.getInt(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_ITEMS_SYNCHRONIZED))
            interactionSyncStatusEntiy.itemsToSynchronize = cursor.getInt(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_ITEMS_TO_SYNCHRONIZE))
            // valueOf throws if the stored text matches no Origin constant; a NULL origin column
            // reads back as a null origin.
            interactionSyncStatusEntiy.origin = cursor.getString(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_ORIGIN))?.let { Consts.Interaction.Origin.valueOf(it) }
            interactionSyncStatusEntiy.status = cursor.getInt(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_STATUS))
            interactionSyncStatusEntiy.interactionObs = cursor.getString(cursor.getColumnIndex(InteractionSyncStatusEntity.COLUMN_INTERACTION_OBS))

            return interactionSyncStatusEntiy
        }

        /**
         * Origin is stored by name, the form valueOf in fromCursor expects. A null origin is
         * stored as NULL, and fromCursor reads it back as null.
         */
        fun toContentValues(interactionSyncStatusEntity: InteractionSyncStatusEntity): ContentValues {
            val contentValues = ContentValues()

            // Values are keyed by the same constants fromCursor reads, so an entity written here
            // reads back with the same fields. The exception is a null Int field, which reads back
            // as whatever getInt returns for NULL.
            contentValues.put(InteractionSyncStatusEntity.COLUMN_ID_INTERACTION, interactionSyncStatusEntity.idInteraction)
            contentValues.put(InteractionSyncStatusEntity.COLUMN_IDENTIFIER, interactionSyncStatusEntity.identifier)
            contentValues.put(InteractionSyncStatusEntity.COLUMN_IDENTIFIER_VALUE, interactionSyncStatusEntity.identifierValue)
            contentValues.put(InteractionSyncStatusEntity.COLUMN_ID_EXECUTION_USER, interactionSyncStatusEntity.idExecutionUser)
            contentValues.put(InteractionSyncStatusEntity.COLUMN_ICON, interactionSyncStatusEntity.icon)
            contentValues.put(InteractionSyncStatusEntity.COLUMN_ITEMS_SYNCHRONIZED, interactionSyncStatusEntity.itemsSynchronized)
            contentValues.put(InteractionSyncStatusEntity.COLUMN_ITEMS_TO_SYNCHRONIZE, interactionSyncStatusEntity.itemsToSynchronize)
            contentValues.put(InteractionSyncStatusEntity.COLUMN_ORIGIN, interactionSyncStatusEntity.origin?.name)
            contentValues.put(InteractionSyncStatusEntity.COLUMN_STATUS, interactionSyncStatusEntity.status)
            contentValues.put(InteractionSyncStatusEntity.COLUMN_INTERACTION_OBS, interactionSyncStatusEntity.interactionObs)

            return contentValues
        }
    }
}
