package com.telretor.foxinteraction.database;

import java.util.List;

/**
 * Database table class.
 */
public interface SQLiteTable {

    /**
     * Returns the SQL statement to create the table.
     *
     * @return The CREATE SQL statement.
     */
    String getCreateStatement();

    /**
     * Returns the SQL statements to update the table.
     *
     * @param start The old version.
     * @param end   The new version.
     * @return The UPDATE SQL statements.
     */
    List<String> getUpdateQueries(int start, int end);
}
