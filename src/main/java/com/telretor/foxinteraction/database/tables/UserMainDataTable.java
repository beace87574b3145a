/*
 * Defines the SQLite table UserMainData: its name, its column constants, a CREATE script built
 * from those constants, and no upgrade statements.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class UserMainDataTable implements SQLiteTable {

    // Table name
    public static final String TABLE = "UserMainData";

    // Table columns
    public static final String COLUMN_ID = "id_usuario";
    public static final String COLUMN_NAME = "nome";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PASSWORD = "senha";

    public static final String[] TABLE_COLUMNS = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_EMAIL,
            COLUMN_PASSWORD
    };

    @Override
    public List<String> getUpdateQueries(int oldVersion, int newVersion) {
        return new ArrayList<>();
    }

    @Override
    public String getCreateStatement() {
        final StringBuilder stat = new StringBuilder();
        stat.append("CREATE TABLE `" + TABLE + "` (");
        // INTEGER PRIMARY KEY makes COLUMN_ID the SQLite rowid alias, so each value is unique and
        // an insert without one gets a value assigned.
        stat.append("  `" + COLUMN_ID + "` INTEGER PRIMARY KEY NOT NULL,");
        stat.append("  `" + COLUMN_NAME + "` TEXT NOT NULL,");
        stat.append("  `" + COLUMN_EMAIL + "` TEXT NOT NULL,");
        // The last column has no trailing comma before the closing parenthesis, so add any new
        // column above it.
        stat.append("  `" + COLUMN_PASSWORD + "` TEXT NOT NULL");
        stat.append(");");
        return stat.toString();
    }
}
