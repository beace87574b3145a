/*
 * Describes the SQLite schema of the interaction model table and the steps that bring an older
 * database up to the current layout. getCreateStatement builds the table for a fresh database.
 * getUpdateQueries chooses steps by the old version alone: a full rebuild for version 5 or lower,
 * or a single added column for versions 6 to 11. Both paths end with the same set of columns,
 * including the allow-unplanned flag defaulting to 1. The returned statements depend on each
 * other, so they must run in list order.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class InteractionModelTable implements SQLiteTable {
    public static final String TABLE = "InteractionModel";

    /**
     * Primary key of a model. The interaction table stores the same column name to point at its
     * model.
     */
    public static final String COLUMN_ID = "id_interacao_modelo";
    public static final String COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_MAIN = "id_tabela_sistema_campo_identificador_principal";
    public static final String COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_2 = "id_tabela_sistema_campo_identificador_2";
    public static final String COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_3 = "id_tabela_sistema_campo_identificador_3";
    public static final String COLUMN_ID_FUNCTION_DUPLICITY_CHECK = "id_funcao_verifica_duplicidade";
    public static final String COLUMN_DUPLICITY_STAT_MAIN = "stat_duplicidade_principal";
    public static final String COLUMN_DUPLICITY_STAT_2 = "stat_duplicidade_2";
    public static final String COLUMN_DUPLICITY_STAT_3 = "stat_duplicidade_3";
    public static final String COLUMN_DES = "des";
    public static final String COLUMN_ID_EXECUTION_USER_PLANNED = "id_usuario_execucao_previsto";
    public static final String COLUMN_NIV_1 = "niv_1";
    public static final String COLUMN_NIV_2 = "niv_2";
    public static final String COLUMN_NIV_3 = "niv_3";
    public static final String COLUMN_NIV_4 = "niv_4";
    public static final String COLUMN_NIV_5 = "niv_5";
    public static final String COLUMN_QTD_INTERACTIONS_PLANNED = "qtd_interacoes_prevista";
    public static final String COLUMN_PRIORITY_PLANNED = "prioridade";
    public static final String COLUMN_COLOR = "cor";
    public static final String COLUMN_ICON_FILEPATH = "icone";
    public static final String COLUMN_OBS = "obs";
    public static final String COLUMN_ALLOW_UNPLANNED_INTERACTION = "allow_unplanned_interaction";

    /**
     * Entries follow the create statement's column order. The trailing comma after the last entry
     * is legal in a Java array initializer and adds no element.
     */
    public static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_MAIN,
            COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_2,
            COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_3,
            COLUMN_ID_FUNCTION_DUPLICITY_CHECK,
            COLUMN_DUPLICITY_STAT_MAIN,
            COLUMN_DUPLICITY_STAT_2,
            COLUMN_DUPLICITY_STAT_3,
            COLUMN_DES,
            COLUMN_ID_EXECUTION_USER_PLANNED,
            COLUMN_NIV_1,
            COLUMN_NIV_2,
            COLUMN_NIV_3,
            COLUMN_NIV_4,
            COLUMN_NIV_5,
            COLUMN_QTD_INTERACTIONS_PLANNED,
            COLUMN_PRIORITY_PLANNED,
            COLUMN_COLOR,
            COLUMN_ICON_FILEPATH,
            COLUMN_OBS,
    };

    /**
     * The result depends only on oldVersion; newVersion is never read. For oldVersion 3, only the
     * first branch applies and the list holds seven statements. For oldVersion 8, only the ALTER
     * applies, giving one statement. For 12 or above, the list is empty.
     */
    @Override
    public List<String> getUpdateQueries(int oldVersion, int newVersion) {
        List<String> queries = new ArrayList<String>();

        // SQLite cannot add the duplicity check column or change declared types in place. The
        // table is therefore copied aside, dropped, recreated and refilled.
        if (oldVersion <= 5) {
            // Foreign key enforcement is switched off so that dropping and recreating the table is
            // not blocked or cascaded by rows in other tables that reference it. It is switched
            // back on as the last step of this branch.
            queries.add("PRAGMA foreign_keys = 0");
            // CREATE TABLE ... AS SELECT copies the rows and column names but no keys or
            // constraints. The statement fails if a table with this fixed name is already present.
            queries.add("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM "+TABLE);
            // The drop must follow the copy, because afterwards the rows exist only in the
            // temporary table until the INSERT below runs.
            queries.add("DROP TABLE "+TABLE);
            // This layout has the same column set as getCreateStatement. The duplicity check
            // column is declared as INT, which SQLite gives the same integer affinity as INTEGER.
            // The allow-unplanned flag is created here with DEFAULT 1, so rows copied back without
            // it are given 1.
            queries.add(
                    "CREATE TABLE "+TABLE+" (" +
                            "    " + COLUMN_ID + "                             INTEGER PRIMARY KEY NOT NULL," +
                            "    " + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_MAIN + " INTEGER," +
                            "    " + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_2 + "         INTEGER," +
                            "    " + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_3 + "         INTEGER," +
                            "    " + COLUMN_ID_FUNCTION_DUPLICITY_CHECK + "                  INT," +
                            "    " + COLUMN_DUPLICITY_STAT_MAIN + "                      INTEGER," +
                            "    " + COLUMN_DUPLICITY_STAT_2 + "                              INTEGER," +
                            "    " + COLUMN_DUPLICITY_STAT_3 + "                              INTEGER," +
                            "    " + COLUMN_DES + "                                             TEXT," +
                            "    " + COLUMN_ID_EXECUTION_USER_PLANNED + "                    INTEGER," +
                            "    " + COLUMN_NIV_1 + "                                           TEXT," +
                            "    " + COLUMN_NIV_2 + "                                           TEXT," +
                            "    " + COLUMN_NIV_3 + "                                           TEXT," +
                            "    " + COLUMN_NIV_4 + "                                           TEXT," +
                            "    " + COLUMN_NIV_5 + "                                           TEXT," +
                            "    " + COLUMN_QTD_INTERACTIONS_PLANNED + "                         TEXT," +
                            "    " + COLUMN_PRIORITY_PLANNED + "                                      TEXT," +
                            "    " + COLUMN_COLOR + "                                             TEXT," +
                            "    " + COLUMN_ICON_FILEPATH + "                                           TEXT," +
                            "    " + COLUMN_OBS + "                                             TEXT," +
                            "    " + COLUMN_ALLOW_UNPLANNED_INTERACTION + "                     INTEGER NULL DEFAULT 1" +
                            ")");
            // The duplicity check function column is new in this layout, so it is left out of this
            // column list and rebuilt rows get NULL there.
            queries.add(
                    "INSERT INTO "+TABLE+" (" +
                                "                                 " + COLUMN_ID + "," +
                                "                                 " + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_MAIN + "," +
                                "                                 " + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_2 + "," +
                                "                                 " + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_3 + "," +
                                "                                 " + COLUMN_DUPLICITY_STAT_MAIN + "," +
                                "                                 " + COLUMN_DUPLICITY_STAT_2 + "," +
                                "                                 " + COLUMN_DUPLICITY_STAT_3 + "," +
                                "                                 " + COLUMN_DES + "," +
                                "                                 " + COLUMN_ID_EXECUTION_USER_PLANNED + "," +
                                "                                 " + COLUMN_NIV_1 + "," +
                                "                                 " + COLUMN_NIV_2 + "," +
                                "                                 " + COLUMN_NIV_3 + "," +
                                "                                 " + COLUMN_NIV_4 + "," +
                                "                                 " + COLUMN_NIV_5 + "," +
                                "                                 " + COLUMN_QTD_INTERACTIONS_PLANNED + "," +
                                "                                 " + COLUMN_PRIORITY_PLANNED + "," +
                                "                                 " + COLUMN_COLOR + "," +
                                "                                 " + COLUMN_ICON_FILEPATH + "," +
                                "                                 " + COLUMN_OBS +
                                "                             )" +
                                "                             SELECT " + COLUMN_ID + "," +
                                "                                    " + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_MAIN + "," +
                                "                                    " + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_2 + "," +
                                "                                    " + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_3 + "," +
                                "                                    " + COLUMN_DUPLICITY_STAT_MAIN + "," +
                                "                                    " + COLUMN_DUPLICITY_STAT_2 + "," +
                                "                                    " + COLUMN_DUPLICITY_STAT_3 + "," +
                                "                                    " + COLUMN_DES + "," +
                                "                                    " + COLUMN_ID_EXECUTION_USER_PLANNED + "," +
                                "                                    " + COLUMN_NIV_1 + "," +
                                "                                    " + COLUMN_NIV_2 + "," +
                                "                                    " + COLUMN_NIV_3 + "," +
                                "                                    " + COLUMN_NIV_4 + "," +
                                "                                    " + COLUMN_NIV_5 + "," +
                                "                                    " + COLUMN_QTD_INTERACTIONS_PLANNED + "," +
                                "                                    " + COLUMN_PRIORITY_PLANNED + "," +
                                "                                    " + COLUMN_COLOR + "," +
                                "                                    " + COLUMN_ICON_FILEPATH + "," +
                                "                                    " + COLUMN_OBS +
                                "                               FROM sqlitestudio_temp_table"
            );
            // Dropping the temporary table frees its name for any later rebuild that uses the same
            // temporary name.
            queries.add("DROP TABLE sqlitestudio_temp_table");
            queries.add("PRAGMA foreign_keys = 1");
        }

        // Adds the flag for databases from version 6 to 11; the rebuild above already creates it
        // for older ones. DEFAULT 1 fills existing rows with 1.
        if (oldVersion > 5 && oldVersion <= 11) {
            // The ALTER would fail on a table that already has this column. That is why the
            // version range starts above 5, where the rebuild has already added it.
            queries.add("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ALLOW_UNPLANNED_INTERACTION + " INTEGER NULL DEFAULT 1");
        }

        return queries;
    }

    /**
     * Only the id is NOT NULL; every other column accepts NULL, and the allow-unplanned flag is
     * filled with 1 when an insert omits it. Unlike the other table builders, the string has no
     * closing semicolon; trim() removes only the leading space.
     */
    @Override
    public String getCreateStatement() {
        return (" CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_MAIN + "` INTEGER NULL," +
                "  `" + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_2 + "` INTEGER NULL," +
                "  `" + COLUMN_ID_SYSTEM_TABLE_IDENTIFIER_FIELD_3 + "` INTEGER NULL," +
                "  `" + COLUMN_ID_FUNCTION_DUPLICITY_CHECK + "` INTEGER NULL," +
                "  `" + COLUMN_DUPLICITY_STAT_MAIN + "` INTEGER NULL," +
                "  `" + COLUMN_DUPLICITY_STAT_2 + "` INTEGER NULL," +
                "  `" + COLUMN_DUPLICITY_STAT_3 + "` INTEGER NULL," +
                "  `" + COLUMN_DES + "` TEXT NULL," +
                "  `" + COLUMN_ID_EXECUTION_USER_PLANNED + "` INTEGER NULL," +
                "  `" + COLUMN_NIV_1 + "` TEXT NULL," +
                "  `" + COLUMN_NIV_2 + "` TEXT NULL," +
                "  `" + COLUMN_NIV_3 + "` TEXT NULL," +
                "  `" + COLUMN_NIV_4 + "` TEXT NULL," +
                "  `" + COLUMN_NIV_5 + "` TEXT NULL," +
                "  `" + COLUMN_QTD_INTERACTIONS_PLANNED + "` TEXT NULL," +
                "  `" + COLUMN_PRIORITY_PLANNED + "` TEXT NULL," +
                "  `" + COLUMN_COLOR + "` TEXT NULL," +
                "  `" + COLUMN_ICON_FILEPATH + "` TEXT NULL," +
                "  `" + COLUMN_OBS + "` TEXT NULL," +
                "  `" + COLUMN_ALLOW_UNPLANNED_INTERACTION + "` INTEGER NULL DEFAULT 1" +
                ")")
                .trim();
    }
}
