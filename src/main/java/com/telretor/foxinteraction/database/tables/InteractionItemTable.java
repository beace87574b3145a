/*
 * Defines the InteractionItem table, whose rows carry local and remote ids for the item and for
 * its interaction, a system-table id, a register id, a sync status, a required hash and a
 * last-sync time. Its one upgrade query adds the last-sync column to older databases.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class InteractionItemTable implements SQLiteTable {

    public static final String TABLE = "InteractionItem";
    public static final String COLUMN_ID_INTERACTION_ITEM_LOCAL = "id_interacao_item_local";
    public static final String COLUMN_ID_INTERACTION_ITEM_REMOTE = "id_interacao_item_remoto";
    public static final String COLUMN_ID_INTERACTION_LOCAL = "id_interacao_local";
    public static final String COLUMN_ID_INTERACTION_REMOTE = "id_interacao_remote";
    public static final String COLUMN_ID_SYSTEM_TABLE = "id_tabela_sistema";
    public static final String COLUMN_ID_REGISTER = "id_registro";
    public static final String COLUMN_ID_INTERACTION_STAT_ANDROID = "id_stat_interacao_android";
    public static final String COLUMN_HASH = "hash";
    public static final String COLUMN_DT_LAST_SYNC = "dt_last_sync";

    /**
     * Lists dt_last_sync before hash, the reverse of the table order, so cursor indexes from a
     * projection built from this array follow the array, not the table.
     */
    public static final String[] COLUMNS = new String[]{
            COLUMN_ID_INTERACTION_ITEM_LOCAL,
            COLUMN_ID_INTERACTION_ITEM_REMOTE,
            COLUMN_ID_INTERACTION_LOCAL,
            COLUMN_ID_INTERACTION_REMOTE,
            COLUMN_ID_SYSTEM_TABLE,
            COLUMN_ID_REGISTER,
            COLUMN_ID_INTERACTION_STAT_ANDROID,
            COLUMN_DT_LAST_SYNC,
            COLUMN_HASH
    };

    @Override
    public List<String> getUpdateQueries(int start, int end) {
        List<String> sqls = new ArrayList<>();
        // Databases at version 6 or below get dt_last_sync appended by ALTER TABLE, with NULL in
        // existing rows. For example, upgrading from 6 returns one statement and upgrading from 7
        // returns an empty list. The literal table name must stay equal to TABLE.
        if (start <= 6) {
            sqls.add("ALTER TABLE InteractionItem ADD COLUMN dt_last_sync DATETIME NULL");
        }
        return sqls;
    }

    @Override
    public String getCreateStatement() {
        // hash is NOT NULL with no default, so every insert must supply it; the remote ids,
        // id_registro and the sync status may be left NULL.
        return "CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_INTERACTION_ITEM_LOCAL + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_ITEM_REMOTE + "` INTEGER NULL," +
                "  `" + COLUMN_ID_INTERACTION_LOCAL + "` INTEGER NOT NULL," +
                "  `" + COLUMN_ID_INTERACTION_REMOTE + "` INTEGER NULL," +
                "  `" + COLUMN_ID_SYSTEM_TABLE + "` INTEGER NOT NULL," +
                "  `" + COLUMN_ID_REGISTER + "` INTEGER NULL," +
                "  `" + COLUMN_ID_INTERACTION_STAT_ANDROID + "` INTEGER NULL," +
                "  `" + COLUMN_HASH + "` TEXT NOT NULL," +
                "  `" + COLUMN_DT_LAST_SYNC + "` DATETIME NULL);";
    }

    /**
     * Sync status values for id_stat_interacao_android: 1 means waiting to be sent and
     * 2 means already synced.
     */
    public static final int STAT_TO_SYNC = 1;
    public static final int STAT_SYNC = 2;
}
