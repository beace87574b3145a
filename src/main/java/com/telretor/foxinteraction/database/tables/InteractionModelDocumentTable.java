/*
 * Defines the InteractionModelDocument table. Each row belongs to an id_interacao_modelo and holds
 * integer action, type and mode codes, a required des text, an ordem_fluxo position, an opcional
 * integer, and optional obs and html texts. Its upgrade query adds obs to older databases, and the
 * ACTION_* constants name action codes.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class InteractionModelDocumentTable implements SQLiteTable {

    public static final String TABLE                          = "InteractionModelDocument";
    public static final String COLUMN_ID_INTERACTION_MODEL_DOCUMENT = "id_interacao_modelo_documento";
    public static final String COLUMN_ID_INTERACTION_MODEL    = "id_interacao_modelo";
    public static final String COLUMN_ID_DOCUMENT_ACTION      = "id_documento_acao";
    public static final String COLUMN_ID_DOCUMENT_TYPE        = "id_documento_tipo";
    public static final String COLUMN_ID_DOCUMENT_MODE        = "id_documento_modo";
    public static final String COLUMN_DES                     = "des";
    public static final String COLUMN_SEQUENCE_FLOW           = "ordem_fluxo";
    public static final String COLUMN_OPTIONAL                = "opcional";
    public static final String COLUMN_OBS                     = "obs";
    public static final String COLUMN_HTML                    = "html";

    public static final String[] COLUMNS = new String[]{
            COLUMN_ID_INTERACTION_MODEL_DOCUMENT, COLUMN_ID_INTERACTION_MODEL, COLUMN_ID_DOCUMENT_ACTION, COLUMN_ID_DOCUMENT_TYPE, COLUMN_ID_DOCUMENT_MODE, COLUMN_DES, COLUMN_SEQUENCE_FLOW, COLUMN_OPTIONAL, COLUMN_OBS, COLUMN_HTML
    };

    @Override
    public List<String> getUpdateQueries(int start, int end) {
        List<String> sqls = new ArrayList<>();
        // Databases at version 8 or below get obs appended by ALTER TABLE, with NULL in existing
        // rows. For example, upgrading from 8 returns one statement and upgrading from 9 returns
        // an empty list.
        if (start <= 8) {
            sqls.add("ALTER TABLE InteractionModelDocument ADD COLUMN obs TEXT NULL");
        }
        return sqls;
    }

    @Override
    public String getCreateStatement()
    {
        // Every column except obs and html is NOT NULL with no default, so inserts must supply all
        // eight.
        return "CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_INTERACTION_MODEL_DOCUMENT + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL + "` INTEGER NOT NULL," +
                "  `" + COLUMN_ID_DOCUMENT_ACTION + "` INTEGER NOT NULL," +
                "  `" + COLUMN_ID_DOCUMENT_TYPE + "` INTEGER NOT NULL," +
                "  `" + COLUMN_ID_DOCUMENT_MODE + "` INTEGER NOT NULL," +
                "  `" + COLUMN_DES + "` TEXT NOT NULL," +
                "  `" + COLUMN_SEQUENCE_FLOW + "` INTEGER NOT NULL," +
                "  `" + COLUMN_OPTIONAL + "` INTEGER NOT NULL," +
                "  `" + COLUMN_OBS + "` TEXT NULL," +
                "  `" + COLUMN_HTML + "` TEXT NULL);";
    }

    /**
     * Action codes named by this class; the shown set skips the value 3.
     */
    public static final int ACTION_PHOTO = 1;
    public static final int ACTION_TERM = 2;
    public static final int ACTION_VIDEO = 4;
    public static final int ACTION_AUDIO = 5;
}
