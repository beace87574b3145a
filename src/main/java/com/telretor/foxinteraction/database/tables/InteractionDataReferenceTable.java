/*
 * Defines a table linking an id_interacao_modelo to up to three optional integer identifiers, with
 * no upgrade queries.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class InteractionDataReferenceTable implements SQLiteTable {

    public static final String TABLE = "InteractionDataReference";

    public static final String COLUMN_ID_INTERACTION_MODEL = "id_interacao_modelo";
    public static final String COLUMN_MAIN_IDENTIFIER = "identificador_principal";
    public static final String COLUMN_IDENTIFIER_2 = "identificador_2";
    public static final String COLUMN_IDENTIFIER_3 = "identificador_3";

    public static final String[] COLUMNS = new String[]{
            COLUMN_ID_INTERACTION_MODEL,
            COLUMN_MAIN_IDENTIFIER,
            COLUMN_IDENTIFIER_2,
            COLUMN_IDENTIFIER_3
    };

    @Override
    public String getCreateStatement() {
        // No column is declared a primary key, so SQLite keys rows by its hidden rowid and the
        // same id_interacao_modelo may appear in several rows. Only that column is NOT NULL.
        return "CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_INTERACTION_MODEL + "` INTEGER NOT NULL," +
                "  `" + COLUMN_MAIN_IDENTIFIER + "` INTEGER NULL," +
                "  `" + COLUMN_IDENTIFIER_2 + "` INTEGER NULL," +
                "  `" + COLUMN_IDENTIFIER_3 + "` INTEGER NULL);";
    }

    @Override
    public List<String> getUpdateQueries(int start, int end) {
        // Empty: upgrades never alter this table.
        return new ArrayList<>();
    }
}
