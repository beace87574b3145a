/*
 * Defines the SQLite log table: its name and column constants, a two-value type enum, and a create
 * statement guarded by IF NOT EXISTS. An upgrade from version 4 or lower reuses that same create
 * statement. The guard keeps the step harmless if the table already exists.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class LogTable implements SQLiteTable {
    public static final String TABLE = "Log";

    public static final String COLUMN_ID = "id_log";
    public static final String COLUMN_DATETIME = "date";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_ID_USER = "idUser";

    public static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_DATETIME,
            COLUMN_MESSAGE,
            COLUMN_ID_USER
    };

    /**
     * This class never reads these values; they are declared here for callers.
     */
    public enum TYPE {
        GENERAL,
        CONNECTION
    }

    @Override
    public List<String> getUpdateQueries(int oldVersion, int newVersion) {
        List<String> queries = new ArrayList<String>();

        // For oldVersion 4 the list holds the create statement; for oldVersion 5 or above it is
        // empty. newVersion is not read.
        if (oldVersion <= 4) {
            queries.add(getCreateStatement());
        }

        return queries;
    }

    /**
     * Only the AUTOINCREMENT id is NOT NULL. The date is stored as TEXT, and the user id is a
     * nullable INTEGER.
     */
    @Override
    public String getCreateStatement() {
        return (" CREATE TABLE IF NOT EXISTS  `" + TABLE + "` (" +
                "  `" + COLUMN_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  `" + COLUMN_DATETIME + "` TEXT NULL," +
                "  `" + COLUMN_MESSAGE + "` TEXT NULL," +
                "  `" + COLUMN_ID_USER + "` INTEGER NULL" +
                ");")
                .trim();
    }
}
