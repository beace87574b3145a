/*
 * Defines the Address table: its column names, a create statement with an integer key and text for
 * every other field, and the upgrade rule that adds the whole table to older databases. OpenHelper
 * runs the create statement on a new database and the getUpdateQueries list on an upgrade.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class AddressTable implements SQLiteTable {
    public static final String TABLE                      = "Address";
    public static final String COLUMN_ID_ADDRESS          = "id_endereco";
    public static final String COLUMN_CEP                 = "cep";
    public static final String COLUMN_STREET_TYPE         = "street_type";
    public static final String COLUMN_ADDRESS             = "address";
    public static final String COLUMN_NUMBER              = "number";
    public static final String COLUMN_COMPLEMENT          = "complement";
    public static final String COLUMN_STATE               = "state";
    public static final String COLUMN_CITY                = "city";
    public static final String COLUMN_NEIGHBOURHOOD       = "neighbourhood";
    public static final String COLUMN_POPULAR_NEIGHBOURHOOD = "popular_neighbourhood";
    public static final String COLUMN_LATITUDE            = "latitude";
    public static final String COLUMN_LONGITUDE           = "longitude";
    /**
     * Lists the columns in the same order as the create statement, so cursor indexes from a
     * projection built from this array match the table order.
     */
    public static final String[] COLUMNS = new String[]{
            COLUMN_ID_ADDRESS,
            COLUMN_CEP,
            COLUMN_STREET_TYPE,
            COLUMN_ADDRESS,
            COLUMN_NUMBER,
            COLUMN_COMPLEMENT,
            COLUMN_STATE,
            COLUMN_CITY,
            COLUMN_NEIGHBOURHOOD,
            COLUMN_POPULAR_NEIGHBOURHOOD,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE
    };

    @Override
    public List<String> getUpdateQueries(int start, int end) {
        List<String> sqls = new ArrayList<>();
        // Databases at version 3 or below get the full create statement on upgrade. For example,
        // upgrading from 2 returns one CREATE TABLE, and upgrading from 4 returns an empty list.
        // The statement has no IF NOT EXISTS, so execSQL throws if the table is already there.
        if (start <= 3) {
            sqls.add(getCreateStatement());
        }
        return sqls;
    }

    @Override
    public String getCreateStatement() {
        // Latitude and longitude are stored as TEXT like the other fields; only the key is
        // INTEGER.
        return "CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_ADDRESS + "` INTEGER PRIMARY KEY NOT NULL," +
                "  `" + COLUMN_CEP + "` TEXT NULL," +
                "  `" + COLUMN_STREET_TYPE + "` TEXT NULL," +
                "  `" + COLUMN_ADDRESS + "` TEXT NULL," +
                "  `" + COLUMN_NUMBER + "` TEXT NULL," +
                "  `" + COLUMN_COMPLEMENT + "` TEXT NULL," +
                "  `" + COLUMN_STATE + "` TEXT NULL," +
                "  `" + COLUMN_CITY + "` TEXT NULL," +
                "  `" + COLUMN_NEIGHBOURHOOD + "` TEXT NULL," +
                "  `" + COLUMN_POPULAR_NEIGHBOURHOOD + "` TEXT NULL," +
                "  `" + COLUMN_LATITUDE + "` TEXT NULL," +
                "  `" + COLUMN_LONGITUDE + "` TEXT NULL);";
    }
}
