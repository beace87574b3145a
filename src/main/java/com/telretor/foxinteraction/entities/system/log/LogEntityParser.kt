/*
 * Converts LogEntity to and from database rows. fromCursor reads the row the cursor currently
 * points at, and toContentValues builds the values for an insert or update. Both use the same
 * column names and date pattern, so a stored entity reads back with its time kept to whole
 * seconds.
 */
package com.telretor.foxinteraction.entities.system.log

import android.content.ContentValues
import android.database.Cursor

import com.telretor.foxinteraction.system.util.DateUtils

class LogEntityParser {

    fun fromCursor(cursor: Cursor): LogEntity {
        val logEntity = LogEntity()
        logEntity.idLog = cursor.getInt(cursor.getColumnIndex("id_log"))
        // The database columns are date and idUser, not the JSON keys datetime and id_user, so the
        // two mappings must be changed separately.
        logEntity.datetime = DateUtils.stringToDate(cursor.getString(cursor.getColumnIndex("date")), "yyyy-MM-dd HH:mm:ss")
        logEntity.idUser = cursor.getInt(cursor.getColumnIndex("idUser"))
        logEntity.message = cursor.getString(cursor.getColumnIndex("message"))
        return logEntity
    }

    fun toContentValues(logEntity: LogEntity): ContentValues {
        val values = ContentValues()
        values.put("id_log", logEntity.idLog)
        values.put("message", logEntity.message)
        values.put("idUser", logEntity.idUser)
        values.put("date", DateUtils.dateToString(logEntity.datetime, "yyyy-MM-dd HH:mm:ss"))
        return values
    }

}
