/*
 * Defines the DynamicContent table, a keyed row with a required des text and an optional
 * funcao_conteudo text, and with no upgrade queries.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class DynamicContentTable implements SQLiteTable {

    /**
     * Named TABLE_NAME and TABLE_COLUMNS here, unlike the TABLE and COLUMNS fields of the other
     * table classes.
     */
    public static final String TABLE_NAME = "DynamicContent";
    public static final String COLUMN_ID_DYNAMIC_CONTENT  = "id_conteudo_dinamico";
    public static final String COLUMN_DES                 = "des";
    public static final String COLUMN_FUNCTION_CONTENT    = "funcao_conteudo";

    public static final String[] TABLE_COLUMNS = new String[] {
            COLUMN_ID_DYNAMIC_CONTENT,
            COLUMN_DES,
            COLUMN_FUNCTION_CONTENT
    };

    @Override
    public List<String> getUpdateQueries(int start, int end) {
        // Nothing to migrate: the table keeps its first shape on every upgrade.
        return new ArrayList<>();
    }

    @Override
    public String getCreateStatement() {
        return "CREATE TABLE " +
                "`"+ TABLE_NAME + "` (" +
                "  `" + COLUMN_ID_DYNAMIC_CONTENT + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_DES + "` TEXT NOT NULL," +
                "  `" + COLUMN_FUNCTION_CONTENT + "` TEXT NULL);";
    }
}
