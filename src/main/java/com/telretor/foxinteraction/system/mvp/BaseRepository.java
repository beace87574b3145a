/*
 * Generic SQLite access to one table per subclass. Subclasses supply the table name, a Context,
 * the mapping from an object to ContentValues, and the mapping from a cursor row back to an
 * object. The protected methods here run inserts, replaces, updates, deletes and queries through
 * the writable database of the shared OpenHelper. Query methods turn rows into objects through
 * FillObject and close the cursor before returning.
 */
package com.telretor.foxinteraction.system.mvp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telretor.foxinteraction.database.OpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class that works like a repository, responsible for making changes to the database and returning data
 */
abstract class BaseRepository<T> {

    /**
     * Called with the cursor already on a row. It should read only that row, because the loops
     * here advance the cursor themselves.
     */
    protected abstract T FillObject(Cursor cursor);

    protected abstract Context getContext();

    protected abstract String getTable();

    protected abstract ContentValues getContentValues(T o);

    protected SQLiteDatabase getDatabase() { return OpenHelper.getInstance(getContext()).getWritableDatabase(); }

    /**
     * Each object is a separate insert with no surrounding transaction. A null or empty list does
     * nothing, and per-row results, such as -1 on failure, are discarded.
     */
    protected void insertList(List<T> objects) {
        if(objects!=null && !objects.isEmpty()) {
            for (T o : objects) {
                getDatabase().insert(getTable(), null, getContentValues(o));
            }
        }
    }

    protected long insert(T object) {
        return getDatabase().insert(getTable(), null, getContentValues(object));
    }

    protected long replace(T object) {
        return getDatabase().replace(getTable(), null, getContentValues(object));
    }

    protected int update(T object, String selection, String[] selectionArgs) {
        return getDatabase().update(getTable(), getContentValues(object), selection, selectionArgs);
    }

    protected int delete(String selection, String[] selectionArgs) {
        return getDatabase().delete(getTable(), selection, selectionArgs);
    }

    protected T objectSql(String sql, String[] selectionArgs) {
        Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
        return cursorToObject(cursor);
    }

    /**
     * Maps only the first row and returns null when the result is empty. Any further rows are
     * ignored, and the cursor is closed before returning.
     */
    protected T cursorToObject(Cursor cursor) {
        T object = null;
        if(cursor.moveToNext()) object = FillObject(cursor);
        cursor.close();
        return object;
    }

    protected List<T> listAll() {
        return list(null, null, null, null, null, null);
    }

    protected List<T> listAll(String selection, String[] selectionArgs) {
        return list(selection, selectionArgs, null, null, null, null);
    }

    protected List<T> listAll(String orderBy) {
        return list(null, null, null, null, orderBy, null);
    }

    /**
     * Columns are passed as null, so every column is selected. A null for any other argument
     * leaves that clause out.
     */
    protected List<T> list(String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(getTable(), null,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                limit);

        return cursorToList(cursor);
    }

    protected List<T> cursorToList(Cursor cursor) {
        List<T> list = new ArrayList<>();

        while(cursor.moveToNext()) {
            list.add(FillObject(cursor));
        }

        cursor.close();
        return list;
    }
}
