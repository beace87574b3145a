/*
 * Defines the Document table's column names and create statement. It reports no upgrade queries,
 * so existing databases keep the table as first created.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class DocumentTable implements SQLiteTable {

    public static final String TABLE                             = "Document";
    public static final String COLUMN_ID_DOCUMENT                = "id_documento";
    public static final String COLUMN_ID_DOCUMENT_TYPE           = "id_documento_tipo";
    public static final String COLUMN_ID_INTERACTION_MODEL_DOCUMENT = "id_interacao_modelo_documento";
    public static final String COLUMN_FILE_PATH                  = "caminho_file";
    public static final String COLUMN_OBS = "obs";

    public static final String[] COLUMNS = new String[] {
            COLUMN_ID_DOCUMENT,
            COLUMN_ID_DOCUMENT_TYPE,
            COLUMN_ID_INTERACTION_MODEL_DOCUMENT,
            COLUMN_FILE_PATH,
            COLUMN_OBS
    };

    @Override
    public List<String> getUpdateQueries(int start, int end) {
        // An empty list means onUpgrade changes nothing here. A column added to the create
        // statement would reach only new databases unless a matching query is added.
        return new ArrayList<>();
    }

    @Override
    public String getCreateStatement() {
        // Only the key and id_documento_tipo are NOT NULL. id_interacao_modelo_documento uses the
        // same column name as the InteractionModelDocument key.
        return "CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_DOCUMENT + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_ID_DOCUMENT_TYPE + "` INTEGER NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL_DOCUMENT + "` INTEGER NULL," +
                "  `" + COLUMN_FILE_PATH + "` TEXT NULL," +
                "  `" + COLUMN_OBS + "` TEXT NULL);";
    }
}
