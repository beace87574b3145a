/*
 * Creates and migrates the app's SQLite database from a fixed array of table definitions, each
 * implementing SQLiteTable. On a fresh database the framework calls onCreate, which runs each
 * table's create statement in array order. When the stored version is below DB_VERSION, the
 * framework calls onUpgrade instead, which asks each table for its queries for the old version and
 * runs them in the same order. getInstance hands out one shared helper kept in a static field.
 */
package com.telretor.foxinteraction.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telretor.foxinteraction.database.tables.AddressTable;
import com.telretor.foxinteraction.database.tables.DocumentTable;
import com.telretor.foxinteraction.database.tables.DynamicContentTable;
import com.telretor.foxinteraction.database.tables.InteractionDataReferenceTable;
import com.telretor.foxinteraction.database.tables.InteractionGeolocationTable;
import com.telretor.foxinteraction.database.tables.InteractionItemResponseTable;
import com.telretor.foxinteraction.database.tables.InteractionItemTable;
import com.telretor.foxinteraction.database.tables.InteractionModelDocumentTable;
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionOptionSequenceTable;
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionOptionTable;
import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable;
import com.telretor.foxinteraction.database.tables.InteractionModelTable;
import com.telretor.foxinteraction.database.tables.InteractionTable;
import com.telretor.foxinteraction.database.tables.LogTable;
import com.telretor.foxinteraction.database.tables.SystemTableFieldInteractionTable;
import com.telretor.foxinteraction.database.tables.TagTable;
import com.telretor.foxinteraction.database.tables.UserMainDataTable;

public class OpenHelper extends SQLiteOpenHelper {
    public static final String DB_NAME         = "interaction.sqlite";
    /**
     * Raising this number makes the framework pass each existing database's stored version to
     * onUpgrade as oldVersion, and each table picks its queries from that number. For example, a
     * database at 6 gains dt_last_sync on InteractionItem and obs on InteractionModelDocument,
     * while one at 9 gets nothing from these tables.
     */
    public static final int    DB_VERSION      = 11;
    private static final String TAG            = OpenHelper.class.getSimpleName();

    /**
     * Both onCreate and onUpgrade walk this array front to back, so a table's statements run after
     * those of every table listed before it. A new table needs an entry here, and for existing
     * databases it must also return its create statement from getUpdateQueries.
     */
    private static final SQLiteTable[] DB_TABLES = {
            new UserMainDataTable(),
            new InteractionTable(),
            new InteractionModelTable(),
            new SystemTableFieldInteractionTable(),
            new DocumentTable(),
            new DynamicContentTable(),
            new InteractionItemResponseTable(),
            new InteractionItemTable(),
            new InteractionModelDocumentTable(),
            new InteractionModelQuestionOptionSequenceTable(),
            new InteractionModelQuestionOptionTable(),
            new InteractionModelQuestionTable(),
            new TagTable(),
            new InteractionGeolocationTable(),
            new InteractionDataReferenceTable(),
            new AddressTable(),
            new LogTable()
    };

    private static OpenHelper instance;

    public OpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. The context from that
     * first call is the one kept, and later contexts are ignored.
     */
    public static synchronized OpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OpenHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "\nonCreate: db_version=" + db.getVersion() + "&db_name=" + DB_NAME + "\n");
        for (SQLiteTable table : DB_TABLES) {
            Log.d(TAG, "\nonCreate: Requested Query Executed: " + table.getCreateStatement() + "\n");
            db.execSQL(table.getCreateStatement());
            Log.d(TAG, "\nonCreate: Query Executed with Success\n");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "\nonUpgrade: oldVersion." + oldVersion + "/newVersion." + newVersion + "\n");
        // SQLiteOpenHelper runs this inside a transaction, so a failing statement throws out of
        // both loops and the stored version stays at oldVersion. The same queries then run again
        // on the next open.
        for (SQLiteTable table : DB_TABLES) {
            for (String sql : table.getUpdateQueries(oldVersion, newVersion)) {
                Log.d(TAG, "\nonUpgrade: Requested Query Executed: " + sql + "\n");
                db.execSQL(sql);
                Log.d(TAG, "\nonUpgrade: Query Executed with Success\n");
            }
        }
    }
}
