/*
 * Defines the SQLite schema of the interaction table, the status codes stored in it, and the steps
 * that upgrade older databases. A fresh database gets every column from getCreateStatement. An
 * upgrade applies cumulative steps chosen by oldVersion: a full rebuild for version 3 or lower,
 * then added columns for versions up to 6, 7 and 9. Because each step's condition is "at most N",
 * an older database passes through every later step as well. It therefore ends with the same
 * columns as a fresh table.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;
import com.telretor.foxinteraction.system.Consts;

import java.util.ArrayList;
import java.util.List;

public class InteractionTable implements SQLiteTable {
    public static final String TABLE = "Interaction";

    /**
     * Local primary key, generated by SQLite. The remote id is a separate nullable column.
     */
    public static final String COLUMN_ID_INTERACTION_LOCAL = "id_interacao_local";
    public static final String COLUMN_ID_INTERACTION_STAT = "id_stat_interacao";
    public static final String COLUMN_ID_INTERACTION_STAT_ANDROID = "id_stat_interacao_android";
    public static final String COLUMN_ID_INTERACTION_REMOTE = "id_interacao_remote";
    public static final String COLUMN_ID_INTERACTION_MODEL = "id_interacao_modelo";
    public static final String COLUMN_ID_EXECUTION_USER = "id_usuario_execucao";
    public static final String COLUMN_ID_ADDRESS_PLANNED = "id_endereco_previsto";
    public static final String COLUMN_IDENTIFIER_MAIN = "identificador_principal";
    public static final String COLUMN_IDENTIFIER_2 = "identificador_2";
    public static final String COLUMN_IDENTIFIER_3 = "identificador_3";
    public static final String COLUMN_DT_INIT = "dt_inicial";
    public static final String COLUMN_DT_FINAL = "dt_final";
    public static final String COLUMN_DT_PLANNED = "dt_prevista";
    public static final String COLUMN_DT_NOT_EXECUTE_BEFORE = "dt_nao_realizar_antes";
    public static final String COLUMN_DT_NOT_EXECUTE_AFTER = "dt_nao_realizar_apos";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_HASH = "hash";
    public static final String COLUMN_OBS = "obs";
    public static final String COLUMN_PRIORITY = "prioridade";
    public static final String COLUMN_USER_REQUESTER = "usuario_solicitante";
    public static final String COLUMN_ID_PLANNED_USER_EXECUTION = "id_usuario_execucao_previsto";
    public static final String COLUMN_USER_EXECUTION_PLANNED = "des_usuario_execucao_previsto";
    public static final String COLUMN_ID_TEAM_EXECUTION_PLANNED = "id_time_execucao_previsto";
    public static final String COLUMN_ORIGIN = "origem_interacao";
    public static final String COLUMN_DT_LAST_SYNC = "dt_last_sync";
    public static final String COLUMN_ACCURACITY = "accuracity";


    /**
     * Holds the same 27 names as the create statement but in a different order. Code should look
     * columns up by name and not assume this order matches the table layout.
     */
    public static final String[] COLUMNS = {
            COLUMN_ID_INTERACTION_LOCAL,
            COLUMN_ID_INTERACTION_REMOTE,
            COLUMN_ID_INTERACTION_MODEL,
            COLUMN_ID_EXECUTION_USER,
            COLUMN_ID_ADDRESS_PLANNED,
            COLUMN_IDENTIFIER_MAIN,
            COLUMN_IDENTIFIER_2,
            COLUMN_IDENTIFIER_3,
            COLUMN_DT_INIT,
            COLUMN_DT_FINAL,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE,
            COLUMN_HASH,
            COLUMN_ID_INTERACTION_STAT,
            COLUMN_DT_PLANNED,
            COLUMN_ID_PLANNED_USER_EXECUTION,
            COLUMN_USER_REQUESTER,
            COLUMN_PRIORITY,
            COLUMN_DT_NOT_EXECUTE_BEFORE,
            COLUMN_DT_NOT_EXECUTE_AFTER,
            COLUMN_OBS,
            COLUMN_ID_INTERACTION_STAT_ANDROID,
            COLUMN_USER_EXECUTION_PLANNED,
            COLUMN_ORIGIN,
            COLUMN_DT_LAST_SYNC,
            COLUMN_ACCURACITY,
            COLUMN_ID_TEAM_EXECUTION_PLANNED
    };

    /**
     * Twelve status codes numbered 1 to 12 with no gaps. They are plain ints, and this class never
     * reads them.
     */
    public static final int STAT_TO_START = 1;
    public static final int STAT_STARTED = 2;
    public static final int STAT_STARTED_AND_SYNCHRONIZING = 3;
    public static final int STAT_STARTED_AND_SYNCHRONIZED = 4;
    public static final int STAT_RETURNED = 5;
    public static final int STAT_RETURNED_AND_SYNCHRONIZING = 6;
    public static final int STAT_RETURNED_AND_SYNCHRONIZED = 7;
    public static final int STAT_PAUSED = 8;
    public static final int STAT_EXECUTED = 9;
    public static final int STAT_EXECUTED_AND_SYNCHRONIZING = 10;
    public static final int STAT_EXECUTED_AND_SYNCHRONIZED = 11;
    public static final int STAT_TO_START_ABORTED = 12;

    /**
     * With AUTOINCREMENT on the local id, SQLite never reuses an id, even one freed by deleted
     * rows. The origin default is the name of the WEB origin enum constant, written into the SQL
     * without quotes; renaming that constant changes the default of newly created tables. trim()
     * removes only the leading space.
     */
    @Override
    public String getCreateStatement() {
        return (" CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_INTERACTION_LOCAL + "` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_REMOTE + "` INTEGER NULL," +
                "  `" + COLUMN_ID_INTERACTION_MODEL + "` INTEGER NULL," +
                "  `" + COLUMN_ID_EXECUTION_USER + "` INTEGER NULL," +
                "  `" + COLUMN_ID_INTERACTION_STAT + "` INTEGER NULL," +
                "  `" + COLUMN_ID_INTERACTION_STAT_ANDROID + "` INTEGER NULL," +
                "  `" + COLUMN_ID_PLANNED_USER_EXECUTION + "` INTEGER NULL," +
                "  `" + COLUMN_ID_ADDRESS_PLANNED + "` INTEGER NULL," +
                "  `" + COLUMN_USER_REQUESTER + "` TEXT NULL," +
                "  `" + COLUMN_IDENTIFIER_MAIN + "` TEXT NULL," +
                "  `" + COLUMN_IDENTIFIER_2 + "` TEXT NULL," +
                "  `" + COLUMN_IDENTIFIER_3 + "` TEXT NULL," +
                "  `" + COLUMN_DT_INIT + "` DATETIME NULL," +
                "  `" + COLUMN_DT_FINAL + "` DATETIME NULL," +
                "  `" + COLUMN_DT_PLANNED + "` DATETIME NULL," +
                "  `" + COLUMN_DT_NOT_EXECUTE_BEFORE + "` DATETIME NULL," +
                "  `" + COLUMN_DT_NOT_EXECUTE_AFTER + "` DATETIME NULL," +
                "  `" + COLUMN_LATITUDE + "` TEXT NULL," +
                "  `" + COLUMN_LONGITUDE + "` TEXT NULL," +
                "  `" + COLUMN_PRIORITY + "` TEXT NULL," +
                "  `" + COLUMN_HASH + "` INTEGER NULL," +
                "  `" + COLUMN_OBS + "` TEXT NULL," +
                "  `" + COLUMN_ORIGIN + "` TEXT NULL DEFAULT " + Consts.Interaction.Origin.WEB.name() + "," +
                "  `" + COLUMN_USER_EXECUTION_PLANNED + "` TEXT NULL," +
                "  `" + COLUMN_DT_LAST_SYNC + "` DATETIME NULL," +
                "  `" + COLUMN_ID_TEAM_EXECUTION_PLANNED + "` INTEGER NULL," +
                "  `" + COLUMN_ACCURACITY + "` TEXT NULL" +
                ");")
                .trim();
    }

    /**
     * newVersion is not read. For oldVersion 3, all four branches apply: 7 rebuild statements plus
     * 3 ALTERs, 10 in all. For oldVersion 7, two ALTERs are added, for accuracy and then team. For
     * 8 or 9 there is one, and for 10 or above the list is empty.
     */
    @Override
    public List<String> getUpdateQueries(int oldVersion, int newVersion) {
        List<String> queries = new ArrayList<>();

        // The rebuild is needed to convert stored origin values into enum names, which an ALTER
        // cannot do. Foreign keys are off while the table is dropped and refilled, as in the model
        // table upgrade.
        if (oldVersion <= 3) {
            queries.add("PRAGMA foreign_keys = 0");
            queries.add("CREATE TABLE sqlitestudio_temp_table AS SELECT * FROM " + TABLE);
            queries.add("DROP TABLE " + TABLE);
            // Column names here are written out as literals, not taken from the constants, so
            // renaming a constant does not change this old layout. The last sync, accuracy and
            // team columns are absent here and are added by the later branches, which also run for
            // these versions.
            queries.add(
                    "CREATE TABLE " + TABLE + " (" +
                            "id_interacao_local            INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "id_interacao_remote           INTEGER," +
                            "id_interacao_modelo           INTEGER," +
                            "id_usuario_execucao           INTEGER," +
                            "id_stat_interacao             INTEGER," +
                            "id_stat_interacao_android     INTEGER," +
                            "id_usuario_execucao_previsto  INTEGER," +
                            "id_endereco_previsto          INT," +
                            "usuario_solicitante           TEXT," +
                            "identificador_principal       TEXT," +
                            "identificador_2               TEXT," +
                            "identificador_3               TEXT," +
                            "dt_inicial                    DATETIME," +
                            "dt_final                      DATETIME," +
                            "dt_prevista                   DATETIME," +
                            "dt_nao_realizar_antes         DATETIME," +
                            "dt_nao_realizar_apos          DATETIME," +
                            "latitude                      TEXT," +
                            "longitude                     TEXT," +
                            "prioridade                    TEXT," +
                            "hash                          INTEGER," +
                            "obs                           TEXT," +
                            "origem_interacao              TEXT DEFAULT " + Consts.Interaction.Origin.WEB.name() + "," +
                            "des_usuario_execucao_previsto TEXT" +
                            ")"
            );
            // The planned address id is not in this column list, so every rebuilt row gets NULL
            // there. The CASE turns an old origin of '1' into 'APP' and '2' into 'WEB'. Any other
            // value, including NULL (since NULL = '1' is not true), also becomes 'WEB'. For
            // example, a row with origin '1' is copied as 'APP'.
            queries.add(
                    "INSERT INTO " + TABLE + " (" +
                            "id_interacao_local," +
                            "id_interacao_remote," +
                            "id_interacao_modelo," +
                            "id_usuario_execucao," +
                            "id_stat_interacao," +
                            "id_stat_interacao_android," +
                            "id_usuario_execucao_previsto," +
                            "usuario_solicitante," +
                            "identificador_principal," +
                            "identificador_2," +
                            "identificador_3," +
                            "dt_inicial," +
                            "dt_final," +
                            "dt_prevista," +
                            "dt_nao_realizar_antes," +
                            "dt_nao_realizar_apos," +
                            "latitude," +
                            "longitude," +
                            "prioridade," +
                            "hash," +
                            "obs," +
                            "origem_interacao," +
                            "des_usuario_execucao_previsto)" +
                            "   SELECT " +
                            "   id_interacao_local," +
                            "   id_interacao_remote," +
                            "   id_interacao_modelo," +
                            "   id_usuario_execucao," +
                            "   id_stat_interacao," +
                            "   id_stat_interacao_android," +
                            "   id_usuario_execucao_previsto," +
                            "   usuario_solicitante," +
                            "   identificador_principal," +
                            "   identificador_2," +
                            "   identificador_3," +
                            "   dt_inicial," +
                            "   dt_final," +
                            "   dt_prevista," +
                            "   dt_nao_realizar_antes," +
                            "   dt_nao_realizar_apos," +
                            "   latitude," +
                            "   longitude," +
                            "   prioridade," +
                            "   hash," +
                            "   obs," +
                            "   (CASE" +
                            "         WHEN origem_interacao = '1' THEN 'APP'" +
                            "         WHEN origem_interacao = '2' THEN 'WEB'" +
                            "         ELSE 'WEB' END)," +
                            "   des_usuario_execucao_previsto" +
                            "   FROM sqlitestudio_temp_table"
            );
            // Drops the temporary copy after the refill, so the shared temporary table name is
            // free again.
            queries.add("DROP TABLE sqlitestudio_temp_table");
            queries.add("PRAGMA foreign_keys = 1");
        }

        // Each ALTER runs at most once per upgrade. A database at version 6 or below gets this
        // column here even if the rebuild above also ran.
        if (oldVersion <= 6) {
            queries.add(
                    "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_DT_LAST_SYNC + " DATETIME NULL"
            );
        }

        if (oldVersion <= 7) {
            queries.add(
                    "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ACCURACITY + " TEXT NULL"
            );
        }

        // The last column step. Databases at version 10 or later already have all of these columns
        // and receive no statements.
        if (oldVersion <= 9) {
            queries.add(
                    "ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_TEAM_EXECUTION_PLANNED + " INTEGER NULL"
            );
        }

        return queries;
    }
}
