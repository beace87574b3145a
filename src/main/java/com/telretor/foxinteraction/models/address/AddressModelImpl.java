/*
 * Reads address rows from the local Address table through the inherited query helper and turns
 * each row into an entity. Every lookup funnels into getAddress: the by-id method adds a single
 * placeholder clause, and the id-list method builds an IN clause. Each Async method wraps its
 * blocking twin in an Observable that is subscribed on a newly created thread.
 */
package com.telretor.foxinteraction.models.address;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.entities.system.address.AddressEntity;
import com.telretor.foxinteraction.entities.system.address.AddressEntityParser;
import com.telretor.foxinteraction.models.interaction.InteractionModelImpl;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class AddressModelImpl extends ModelAbstract implements AddressModel {
    private static final String TAG = InteractionModelImpl.class.getSimpleName();
    private Context context;

    public AddressModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getLastError() {
        return this.lastError;
    }

    @Override
    public Exception getLastException() {
        return lastException;
    }

    @Override
    public Observable<AddressEntity> getAddressByIdAsync(int id) {
        // Wraps the blocking lookup and asks for it to be subscribed on a newly created thread
        // rather than on the caller's thread.
        return RxUtils
                .makeObservable(() -> getAddressById(id))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public AddressEntity getAddressById(int id) {
        String[] whereArgs = {String.valueOf(id)};
        // Returns null when no row matches the id, and otherwise the first matching row. When a
        // row exists, getAddress is called twice: once for the emptiness check and once for the
        // result.
        return getAddress("id_endereco = ?", whereArgs).isEmpty() ? null : getAddress("id_endereco = ?", whereArgs).get(0);
    }

    @Override
    public Observable<List<AddressEntity>> getAddressByIdListAsync(List<Integer> ids) {
        return RxUtils
                .makeObservable(() -> getAddressByIdList(ids))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public List<AddressEntity> getAddressByIdList(List<Integer> ids) {
        // The ids are written straight into the clause, so no whereArgs are passed. For ids [3, 7,
        // 9], the loop appends a comma after every element but the last and yields id_endereco IN
        // (3,7,9).
        StringBuilder sb = new StringBuilder();
        sb.append("id_endereco");
        sb.append(" IN (");
        for (int i = 0; i < ids.size(); i++) {
            sb.append(ids.get(i));
            if (i != ids.size() - 1) sb.append(",");
        }
        sb.append(")");
        return getAddress(sb.toString(), null);
    }

    @Override
    public Observable<List<AddressEntity>> getAddressAsync(String where, String[] whereArgs) {
        return RxUtils
                .makeObservable(() -> getAddress(where, whereArgs))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public List<AddressEntity> getAddress(String where, String[] whereArgs) {
        String[] columns = {"*"};
        List<AddressEntity> addressEntities = new ArrayList<>();
        Cursor cursor = super.query("Address", columns, where, whereArgs);
        // A null cursor or a cursor with no rows yields an empty list rather than null, and the
        // cursor is closed on both paths.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                AddressEntity addressEntity = AddressEntityParser.Companion.fromCursor(cursor);
                addressEntities.add(addressEntity);
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return addressEntities;
    }
}
