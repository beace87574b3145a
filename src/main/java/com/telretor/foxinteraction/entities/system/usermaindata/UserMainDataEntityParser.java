/*
 * Converts user main data between its entity object and a database row. fromCursor builds an
 * entity from the cursor's current row, looking each column up by name, and toContentValues puts
 * the same four fields under the same four column names, so the two stay symmetric.
 */
package com.telretor.foxinteraction.entities.system.usermaindata;

import android.content.ContentValues;
import android.database.Cursor;

public class UserMainDataEntityParser {

    /**
     * The cursor must already sit on a row, because it is not moved here.
     */
    public static UserMainDataEntity fromCursor(Cursor cursor) {
        return new UserMainDataEntity(
                cursor.getInt(cursor.getColumnIndex("id_usuario")),
                cursor.getString(cursor.getColumnIndex("nome")),
                cursor.getString(cursor.getColumnIndex("email")),
                cursor.getString(cursor.getColumnIndex("senha")));
    }

    public static ContentValues toContentValues(UserMainDataEntity userMainDataEntity) {
        ContentValues values = new ContentValues();
        values.put("id_usuario", userMainDataEntity.getIdUser());
        values.put("nome", userMainDataEntity.getDes());
        values.put("email", userMainDataEntity.getEmail());
        values.put("senha", userMainDataEntity.getPassword());
        return values;
    }
}
