/*
 * Base for models that work on the app database directly. Subclasses supply a Context, and the
 * helpers here send reads through the readable database and writes through the writable database
 * of the shared OpenHelper instance. The class also holds the last error text and exception for
 * the Model getters. It reads the "session" preferences to return the stored hash and to decide
 * whether the token should be refreshed.
 */
package com.telretor.foxinteraction.system.mvp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telretor.foxinteraction.database.OpenHelper;
import com.telretor.foxinteraction.system.Preferences;

public abstract class ModelAbstract {

    protected final String TAG = ModelAbstract.class.getSimpleName();
    /**
     * Both start null, and the getters return them unchanged.
     */
    protected String lastError =null;
    protected Exception lastException=null;
    private static final boolean showLog =true;

    private OpenHelper getHelper() {
        return OpenHelper.getInstance(getContext());
    }

    protected abstract Context getContext();

    public String getLastError() { return lastError; }

    public Exception getLastException() { return lastException; }

    /**
     * Each shorter overload fills the missing trailing arguments with null and ends in the full
     * query below, where null means that clause is left out.
     */
    protected Cursor query(String table, String [] columns) {
        return query(table, columns, null, null, null, null, null, null);
    }

    protected Cursor query(String table, String [] columns, String selection, String [] selectionArgs) {
        return query(table, columns, selection, selectionArgs, null, null, null, null);
    }

    protected Cursor query(String table, String[] columns, String selection, String [] selectionArgs, String groupBy) {
        return query(table, columns, selection, selectionArgs, groupBy, null, null, null);
    }

    protected Cursor query(String table, String[] columns, String selection, String [] selectionArgs, String groupBy, String having) {
        return query(table, columns, selection, selectionArgs, groupBy, having, null, null);
    }

    protected Cursor query(String table, String[] columns, String selection, String [] selectionArgs, String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /**
     * The returned cursor is left open, so the caller must close it.
     */
    protected Cursor query(String table, String[] columns, String selection, String [] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return getReadable().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Returns the new row id, or -1 when SQLite reports an error.
     */
    protected Long insert(String table, ContentValues values) {
        return getWritable().insert(table, null, values);
    }

    protected Long replace(String table, ContentValues values) {
        return getWritable().replace(table, null, values);
    }

    /**
     * With no where clause, every row of the table is updated.
     */
    protected int update(String table, ContentValues values) {
        return update(table, values, null, null);
    }

    protected int update(String table, ContentValues values, String whereClause, String [] whereArgs) {
        return getWritable().update(table, values, whereClause, whereArgs);
    }

    /**
     * With no where clause, every row of the table is deleted.
     */
    protected int delete(String table) {
        return delete(table, null, null);
    }

    protected int delete(String table, String whereClause, String [] whereArgs) {
        return getWritable().delete(table, whereClause, whereArgs);
    }

    public SQLiteDatabase getReadable() {
        return getHelper().getReadableDatabase();
    }

    public SQLiteDatabase getWritable() {
        return getHelper().getWritableDatabase();
    }

    protected String getHash() {
        return new Preferences("session", getContext()).getString("hash");
    }

    /**
     * Check if current token need be updated
     *
     * @return Boolean value
     */
    protected boolean refreshNeeded() {
        // Example: a stored value of 1,000,000 becomes 1,000,000,000 ms. At a current time of
        // 1,003,600,000 ms the difference is 3,600,000 ms, which reaches the 3,000,000 ms limit of
        // 50 minutes, so a refresh is needed.
        Preferences preferences = new Preferences("session", getContext());
        long timeout = preferences.getLong("timeout") * 1000; //Token timeout

        long tokenTime = System.currentTimeMillis() - timeout; //Time passed from the token request
        long expire = 50*60000; //Preferred life expectancy

        return tokenTime >= expire;
    }
}
