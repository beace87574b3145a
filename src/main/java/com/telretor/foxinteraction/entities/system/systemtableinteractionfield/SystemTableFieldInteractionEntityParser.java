/*
 * Converts SystemTableFieldInteractionEntity to and from Android database rows, covering two
 * columns: an integer identifier and the des text.
 */
package com.telretor.foxinteraction.entities.system.systemtableinteractionfield;

import android.content.ContentValues;
import android.database.Cursor;

public class SystemTableFieldInteractionEntityParser {

    public static SystemTableFieldInteractionEntity fromCursor(Cursor cursor) {
        SystemTableFieldInteractionEntity item = new SystemTableFieldInteractionEntity();

        item.setIdSystemTableFieldInteraction(cursor.getInt(cursor.getColumnIndex("id_tabela_sistema_campo_identificador")));
        item.setDes(cursor.getString(cursor.getColumnIndex("des")));

        return item;
    }

    public static ContentValues toContentValues(SystemTableFieldInteractionEntity item) {
        ContentValues values = new ContentValues();
        // The keys are the same literals that fromCursor reads, so values written here read back
        // into the same fields.
        values.put("id_tabela_sistema_campo_identificador", item.getIdSystemTableFieldInteraction());
        values.put("des", item.getDes());
        return values;
    }
}
