/*
 * Describes the SQLite table `Tag`: its name, the column-name constants used to build queries, the
 * CREATE TABLE script that creates it, and an empty list of upgrade statements. The table has no
 * primary key and only idSystemTable is required. Every other column accepts NULL, and rows may
 * repeat.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class TagTable implements SQLiteTable {

    public static final String TABLE = "Tag";

    public static final String COLUMN_ID_SYSTEM_TABLE = "idSystemTable";
    public static final String COLUMN_ID_INTERACTION_MODEL = "id_interacao_modelo";
    public static final String COLUMN_DES_SYSTEM_TABLE_DATABASE = "desSystemTableDatabase";
    public static final String COLUMN_PK_SYSTEM_TABLE_DATABASE = "pkSystemTableDatabase";
    public static final String COLUMN_DES_SYSTEM_TABLE = "desSystemTable";
    public static final String COLUMN_ID_SYSTEM_TABLE_REGISTER_TAG = "idSystemTableRegisterTag";
    public static final String COLUMN_DES_SYSTEM_TABLE_REGISTER_TAG = "desSystemTableRegisterTag";

    /**
     * Lists all seven columns in the same order as the CREATE script, for use as a query
     * projection.
     */
    public static final String[] COLUMNS = {
            COLUMN_ID_SYSTEM_TABLE,
            COLUMN_ID_INTERACTION_MODEL,
            COLUMN_DES_SYSTEM_TABLE_DATABASE,
            COLUMN_PK_SYSTEM_TABLE_DATABASE,
            COLUMN_DES_SYSTEM_TABLE,
            COLUMN_ID_SYSTEM_TABLE_REGISTER_TAG,
            COLUMN_DES_SYSTEM_TABLE_REGISTER_TAG
    };

    @Override
    public List<String> getUpdateQueries(int oldVersion, int newVersion) {
        // No upgrade statements for any version pair; each call returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public String getCreateStatement() {
        StringBuilder script = new StringBuilder();
        // The names here are literals rather than the constants above, so renaming a constant does
        // not change the schema. Keep both in step.
        script.append("CREATE TABLE `Tag` (");
        script.append("  `idSystemTable` INTEGER NOT NULL,");
        script.append("  `id_interacao_modelo` INTEGER NULL,");
        script.append("  `desSystemTableDatabase` TEXT NULL,");
        script.append("  `pkSystemTableDatabase` TEXT NULL,");
        script.append("  `desSystemTable` TEXT NULL,");
        script.append("  `idSystemTableRegisterTag` INTEGER NULL,");
        script.append("  `desSystemTableRegisterTag` TEXT NULL");
        script.append(");");
        return script.toString();
    }
}
