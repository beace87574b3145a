/*
 * Maps an InteractionDataReferenceEntity to and from a database row. It uses the same four column
 * names in both directions, so fromCursor reads back what toContentValues wrote.
 */
package com.telretor.foxinteraction.entities.system.interactiondatareference

import android.content.ContentValues
import android.database.Cursor

class InteractionDataReferenceEntityParser {

    companion object {

        /**
         * Reads the cursor's current row; the caller positions the cursor and is responsible for
         * closing it.
         */
        fun fromCursor(cursor: Cursor) : InteractionDataReferenceEntity {

            val interactionDataReference = InteractionDataReferenceEntity()
            // getInt returns a primitive, so the model id read back is never null, even though the
            // field is Int? and toContentValues can store null for it.
            interactionDataReference.idInteractionModel = cursor.getInt(cursor.getColumnIndex("id_interacao_modelo"))
            interactionDataReference.identifierMain = cursor.getString(cursor.getColumnIndex("identificador_principal"))
            interactionDataReference.identifier2 = cursor.getString(cursor.getColumnIndex("identificador_2"))
            interactionDataReference.identifier3 = cursor.getString(cursor.getColumnIndex("identificador_3"))

            return interactionDataReference

        }

        fun toContentValues(interactionDataReference: InteractionDataReferenceEntity): ContentValues {

            val interactionDataReferenceContentValue = ContentValues()
            interactionDataReferenceContentValue.put("id_interacao_modelo", interactionDataReference.idInteractionModel)
            interactionDataReferenceContentValue.put("identificador_principal", interactionDataReference.identifierMain)
            interactionDataReferenceContentValue.put("identificador_2", interactionDataReference.identifier2)
            interactionDataReferenceContentValue.put("identificador_3", interactionDataReference.identifier3)

            return interactionDataReferenceContentValue
        }
    }
}
