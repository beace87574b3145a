/*
 * Defines the SQLite table of system table identifier fields and their descriptions. It also
 * provides three alias names, so one query can join this table up to three times under distinct
 * names. The table has no upgrade steps.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class SystemTableFieldInteractionTable implements SQLiteTable {
    public static final String TABLE = "SystemTableFieldInteraction";

    public static final String COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD = "id_tabela_sistema_campo_identificador";
    public static final String COLUMN_DES = "des";

    public static final String[] COLUMNS = {
            COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD,
            COLUMN_DES
    };

    /**
     * Three distinct aliases are needed because SQL requires a unique name for each reference when
     * the same table is joined more than once in a query.
     */
    public static final String ALIAS = "st1";
    public static final String ALIAS_2 = "st2";
    public static final String ALIAS_3 = "st3";

    @Override
    public List<String> getUpdateQueries(int oldVersion, int newVersion) {
        return new ArrayList<>();
    }

    @Override
    public String getCreateStatement() {
        // The id is NOT NULL but is not declared a primary key, so the schema itself does not
        // reject duplicate ids.
        return (" CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD + "` INTEGER NOT NULL," +
                "  `" + COLUMN_DES + "` TEXT NULL" +
                ");")
                .trim();
    }
}
