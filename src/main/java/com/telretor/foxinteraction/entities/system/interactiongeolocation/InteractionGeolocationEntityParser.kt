/*
 * Converts an InteractionGeolocationEntity to and from a database row. fromCursor reads the
 * cursor's current row by column name, and toContentValues writes the same seven columns. The date
 * is kept as text in the yyyy-MM-dd HH:mm:ss pattern in both directions.
 */
package com.telretor.foxinteraction.entities.system.interactiongeolocation

import android.content.ContentValues
import android.database.Cursor

import com.telretor.foxinteraction.system.util.DateUtils

class InteractionGeolocationEntityParser {

    companion object {

        fun fromCursor(cursor: Cursor): InteractionGeolocationEntity {

            val interactionGeolocationEntity = InteractionGeolocationEntity()

            // The local id is read with getLong to match its Long field, while the remote and user
            // ids use getInt. Because these calls return primitives, a field that was null when
            // written cannot come back as null.
            interactionGeolocationEntity.idInteractionGeolocationLocal = cursor.getLong(cursor.getColumnIndex("id_interacao_geolocalizacao_local"))
            interactionGeolocationEntity.idInteractionGeolocationRemote = cursor.getInt(cursor.getColumnIndex("id_interacao_geolocalizacao_remote"))
            interactionGeolocationEntity.idUser = cursor.getInt(cursor.getColumnIndex("id_usuario"))
            interactionGeolocationEntity.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"))
            interactionGeolocationEntity.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"))
            interactionGeolocationEntity.date = DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex("data")), "yyyy-MM-dd HH:mm:ss")
            interactionGeolocationEntity.imei = cursor.getString(cursor.getColumnIndex("imei"))

            return interactionGeolocationEntity
        }

        fun toContentValues(interactionGeolocationEntity: InteractionGeolocationEntity): ContentValues {

            val interactionContentValue = ContentValues()

            // Nullable fields are put as they are, so a null id or coordinate becomes a key with a
            // null value in the ContentValues.
            interactionContentValue.put("id_interacao_geolocalizacao_local", interactionGeolocationEntity.idInteractionGeolocationLocal)
            interactionContentValue.put("id_interacao_geolocalizacao_remote", interactionGeolocationEntity.idInteractionGeolocationRemote)
            interactionContentValue.put("id_usuario", interactionGeolocationEntity.idUser)
            interactionContentValue.put("longitude", interactionGeolocationEntity.longitude)
            interactionContentValue.put("latitude", interactionGeolocationEntity.latitude)
            interactionContentValue.put("data", DateUtils.dateToString(interactionGeolocationEntity.date, "yyyy-MM-dd HH:mm:ss"))
            interactionContentValue.put("imei", interactionGeolocationEntity.imei)

            return interactionContentValue
        }
    }
}
