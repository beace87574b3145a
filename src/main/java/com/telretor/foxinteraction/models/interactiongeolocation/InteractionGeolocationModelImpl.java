/*
 * Stores and reads interaction geolocation rows in the InteractionGeoLocation table through the
 * query and insert helpers inherited from ModelAbstract. Reads go through
 * getInteractionGeolocation, which turns each cursor row into an entity with
 * InteractionGeolocationEntityParser. Writes turn an entity into ContentValues with the same
 * parser. The pending-sync read selects rows whose remote id column is still NULL. Both Async
 * methods wrap the blocking call in an Observable subscribed on a new thread, so the database work
 * runs off the caller's thread.
 */
package com.telretor.foxinteraction.models.interactiongeolocation;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.entities.system.interactiongeolocation.InteractionGeolocationEntity;
import com.telretor.foxinteraction.entities.system.interactiongeolocation.InteractionGeolocationEntityParser;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class InteractionGeolocationModelImpl extends ModelAbstract implements InteractionGeolocationModel {

    private static final String TAG = InteractionGeolocationModelImpl.class.getSimpleName();

    private Context context;

    public InteractionGeolocationModelImpl(Context context) {
        this.context = context;
    }

    public String getLastError() {
        return lastError;
    }

    public Exception getLastException() {
        return lastException;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A null cursor or no rows yields an empty list.
     */
    private List<InteractionGeolocationEntity> getInteractionGeolocation(String where, String[] whereArgs) {
        List<InteractionGeolocationEntity> list = new ArrayList<>();
        String[] columns = {"*"};
        // All columns are selected, leaving it to the parser to pick what it reads from each row.
        Cursor cursor = super.query("InteractionGeoLocation", columns, where, whereArgs);
        if(cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {
                InteractionGeolocationEntity entity = InteractionGeolocationEntityParser.Companion.fromCursor(cursor);
                list.add(entity);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        return list;
    }

    @Override
    public Observable<List<InteractionGeolocationEntity>> getInteractionGeolocationToSyncAsync() {
        // The query runs on a thread from Schedulers.newThread rather than on the subscribing
        // thread; the result list is emitted as one item.
        return RxUtils.makeObservable(() -> {
            return getInteractionGeolocationToSync();
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public List<InteractionGeolocationEntity> getInteractionGeolocationToSync() {

        // Rows without a remote id have not been sent yet
        String where = "id_interacao_geolocalizacao_remote" + " IS NULL";

        // The clause has no placeholders, so null is passed for the arguments.
        List<InteractionGeolocationEntity> list = getInteractionGeolocation(where, null);

        return list;
    }


    @Override
    public Observable<Long> setInteractionGeolocationAsync(InteractionGeolocationEntity interactionGeolocationEntity) {
        return RxUtils.makeObservable(() -> {
            return setInteractionGeolocation(interactionGeolocationEntity);
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public Long setInteractionGeolocation(InteractionGeolocationEntity interactionGeolocationEntity) {
        // The parser maps the entity to ContentValues; the Long is whatever ModelAbstract.insert
        // returns for that insert.
        return super.insert("InteractionGeoLocation", InteractionGeolocationEntityParser.Companion.toContentValues(interactionGeolocationEntity));
    }
}
