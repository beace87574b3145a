/*
 * Defines a table of location records. Each record has a local id, an optional remote id, an
 * optional user id, latitude, longitude and date stored as required text, and an optional imei
 * field. The table has no upgrade queries.
 */
package com.telretor.foxinteraction.database.tables;

import com.telretor.foxinteraction.database.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class InteractionGeolocationTable implements SQLiteTable
{
    public static final String TABLE                                          = "InteractionGeoLocation";

    /**
     * SQLite fills the local id through AUTOINCREMENT. The remote id is a separate column and may
     * be NULL.
     */
    public static final String COLUMN_ID_INTERACTION_GEOLOCATION_LOCAL        = "id_interacao_geolocalizacao_local";
    public static final String COLUMN_ID_INTERACTION_GEOLOCATION_REMOTE       = "id_interacao_geolocalizacao_remote";
    public static final String COLUMN_ID_USER                                 = "id_usuario";
    public static final String COLUMN_LATITUDE                                = "latitude";
    public static final String COLUMN_LONGITUDE                               = "longitude";
    public static final String COLUMN_DATE                                    = "data";
    public static final String COLUMN_IMEI                                    = "imei";


    public static final String[] COLUMNS = new String[]{
            COLUMN_ID_INTERACTION_GEOLOCATION_LOCAL,
            COLUMN_ID_INTERACTION_GEOLOCATION_REMOTE,
            COLUMN_ID_USER,
            COLUMN_LATITUDE,
            COLUMN_LONGITUDE,
            COLUMN_DATE,
            COLUMN_IMEI
    };

    @Override
    public List<String> getUpdateQueries(int start, int end) {
        return new ArrayList<>();
    }

    @Override
    public String getCreateStatement()
    {
        // AUTOINCREMENT makes SQLite hand out ids above any used before, even after deletes, and
        // it tracks the high mark in sqlite_sequence. The remote column has no NULL clause and so
        // accepts NULL.
        return "CREATE TABLE `" + TABLE + "` (" +
                "  `" + COLUMN_ID_INTERACTION_GEOLOCATION_LOCAL + "` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "  `" + COLUMN_ID_INTERACTION_GEOLOCATION_REMOTE + "` INTEGER," +
                "  `" + COLUMN_ID_USER + "` INTEGER NULL," +
                "  `" + COLUMN_LATITUDE + "` TEXT NOT NULL," +
                "  `" + COLUMN_LONGITUDE + "` TEXT NOT NULL," +
                "  `" + COLUMN_DATE + "` TEXT NOT NULL," +
                "  `" + COLUMN_IMEI + "` TEXT NULL);";
    }
}
