/*
 * Keeps users in the UserMainData table through ModelAbstract's query, replace and delete helpers,
 * and logs users in against the server through a Retrofit Api built in the constructor. Blocking
 * methods do the work, and each Async method wraps one of them with RxUtils.makeObservable. Lookup
 * failures are recorded in the inherited lastError, and the remote login also records
 * lastException; in both cases an empty UserMainDataEntity comes back in place of a user. A
 * successful remote login feeds insert and then the session preferences, so the local lookups can
 * later find the same user.
 */
package com.telretor.foxinteraction.models.user;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telretor.foxinteraction.R;
import com.telretor.foxinteraction.database.tables.UserMainDataTable;
import com.telretor.foxinteraction.entities.system.usermaindata.UserMainDataEntity;
import com.telretor.foxinteraction.entities.system.usermaindata.UserMainDataEntityParser;
import com.telretor.foxinteraction.retrofit.RestAdapterProvider;
import com.telretor.foxinteraction.retrofit.api.Api;
import com.telretor.foxinteraction.retrofit.entities.callback.getauth.GetAuthCallback;
import com.telretor.foxinteraction.system.Preferences;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.DeviceUtils;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.schedulers.Schedulers;

public class UserModelImpl extends ModelAbstract implements UserModel {

    private static final String TAG = UserModelImpl.class.getSimpleName();

    private Context context;
    /**
     * Retrofit service from RestAdapterProvider, used only by getUserRemote.
     */
    private Api api;

    public UserModelImpl(Context context) {
        this.context = context;
        this.api = new RestAdapterProvider(context).getApi();
    }

    @Override
    protected Context getContext() {
        return context;
    }

    /*  ASYNC  */
    @Override
    public Observable<Long> insertAsync(final UserMainDataEntity userMainDataEntity) {
        return RxUtils.makeObservable(() -> insert(userMainDataEntity));
    }

    @Override
    public Observable<UserMainDataEntity> getUserByIdLocalAsync(final Integer idUser) {
        // Subscribes on the computation scheduler; insertAsync and deleteAsync set no scheduler of
        // their own.
        return RxUtils.makeObservable(() -> getUserByIdLocal(idUser))
                .subscribeOn(Schedulers.computation());
    }

    @Override
    public Observable<List<UserMainDataEntity>> getUsersLocalAsync() {
        return RxUtils.makeObservable(this::getUsersLocal)
                .subscribeOn(Schedulers.computation());
    }


    @Override
    public Observable<UserMainDataEntity> getUserByIdRemoteAsync(final Integer idUser) {
        return RxUtils.makeObservable(() -> getUserByIdRemote(idUser))
                .subscribeOn(Schedulers.computation());
    }

    @Override
    public Observable<Integer> deleteAsync(final UserMainDataEntity userMainpDataEntity) {
        return RxUtils.makeObservable(() -> delete(userMainpDataEntity));
    }

    @Override
    public Observable<UserMainDataEntity> getUserLocalAsync(final String email, final String password) {
        return RxUtils.makeObservable(() -> getUserLocal(email, password))
                .subscribeOn(Schedulers.computation());
    }

    @Override
    public Observable<UserMainDataEntity> getUserRemoteAsync(final String email, final String password) {
        return RxUtils.makeObservable(() -> getUserRemote(email, password))
                .subscribeOn(Schedulers.computation());
    }





    /*  LOCAL  */

    @Override
    public Long insert( UserMainDataEntity userMainDataEntity ){
        // Converts the entity to ContentValues with UserMainDataEntityParser and hands them to
        // ModelAbstract.replace, passing its Long back as is; getUserRemote uses this to store a
        // freshly logged-in user.
        return super.replace(
                "UserMainData",
                UserMainDataEntityParser.toContentValues(userMainDataEntity)
        );
    }

    @Override
    public Integer delete(UserMainDataEntity userMainpDataEntity){
        // Removes rows whose id_usuario equals the entity's idUser and returns the count from
        // ModelAbstract.delete; a null entity throws NullPointerException on getIdUser.
        return super.delete(
                "UserMainData",
                "id_usuario = ?",
                new String[]{ String.valueOf(userMainpDataEntity.getIdUser()) }
        );
    }

    @Override
    public List<UserMainDataEntity> getUsersLocal() {
        List<UserMainDataEntity> userMainDataEntityList = new ArrayList<>();
        // Every user, ordered by the nome column descending; a null or empty cursor yields an
        // empty list.
        Cursor cursor = super.query(
                "UserMainData",
                new String[]{"UserMainData.*"},
                null, null, null, null,
                "UserMainData.nome DESC"
        );

        if (cursor != null && cursor.moveToFirst()){
            while (!cursor.isAfterLast()) {
                UserMainDataEntity entity = UserMainDataEntityParser.fromCursor(cursor);
                userMainDataEntityList.add(entity);
                cursor.moveToNext();
            }
        }
        if(cursor != null) cursor.close();
        return userMainDataEntityList;
    }

    @Override
    public UserMainDataEntity getUserByIdLocal(Integer idUser) {
        // Starts from an empty entity, so a missing row returns that entity rather than null, with
        // lastError set to the default_user_not_found string.
        UserMainDataEntity userMainDataEntity = new UserMainDataEntity();

        Cursor cursor = super.query(
                "UserMainData",
                UserMainDataTable.TABLE_COLUMNS,
                "id_usuario = ? ",
                new String[]{ String.valueOf(idUser) }
        );

        // Only the first matching row is parsed, even if several rows share the id.
        if (cursor != null && cursor.moveToFirst()){
            userMainDataEntity = UserMainDataEntityParser.fromCursor(cursor);
        } else
            lastError = context.getString(R.string.default_user_not_found);
        if(cursor != null) cursor.close();

        return userMainDataEntity;
    }

    @Override
    public UserMainDataEntity getUserLocal(String email, String password) {
        UserMainDataEntity userMainDataEntity = new UserMainDataEntity();
        // Both email and senha must match the given values, passed as bound arguments;
        // getUserRemote stores the password on the entity before insert, which lets this lookup
        // match a user who logged in remotely.
        Cursor cursor = super.query(
                "UserMainData",
                UserMainDataTable.TABLE_COLUMNS,
                "email = ? AND senha = ?",
                new String[]{ email, password }
        );

        if (cursor != null && cursor.moveToFirst()){
            userMainDataEntity = UserMainDataEntityParser.fromCursor(cursor);
        } else
            lastError = context.getString(R.string.default_user_not_found);
        if(cursor != null) cursor.close();

        return userMainDataEntity;
    }




    /*  REMOTE  */



    @Override
    public UserMainDataEntity getUserByIdRemote(Integer idUser) {
        return null;
    }

    @Override
    public UserMainDataEntity getUserRemote(String email, String password) {
        // Returned empty when the HTTP status, the server's own success flag or the request itself
        // fails.
        UserMainDataEntity userMainDataEntity = new UserMainDataEntity();

        try {
            // execute() runs the Retrofit call synchronously on the current thread; the request
            // also sends the device IMEI and the current Firebase instance token.
            Response<GetAuthCallback> response = api.getAuth(
                    email,
                    password,
                    DeviceUtils.getImei(context),
                    FirebaseInstanceId.getInstance().getToken()
            ).execute();

            // Two checks: Response.isSuccessful covers the HTTP status, callback.isSuccessful the
            // server's answer; each failure writes its own message to lastError.
            if ( response.isSuccessful() ){

                GetAuthCallback callback = response.body();

                if (callback.isSuccessful()){
                    userMainDataEntity = callback.getData().getUserMainDataEntity();
                    // The password must be on the entity before insert so the stored row carries
                    // it; the session hash and timeout are saved only after the row is written.
                    userMainDataEntity.setPassword(password);
                    insert(userMainDataEntity);

                    updateAuth(response.body());

                } else
                    lastError = callback.getMsg();

            } else
                lastError = response.message();

        } catch (Exception e){
            // Any exception from the call or from handling its body is kept in lastException and
            // lastError, and the empty entity is still returned.
            lastException = e;
            lastError = e.getMessage();
            e.printStackTrace();
        }

        return userMainDataEntity;
    }

    /**
     * Writes the hash and timeout from the auth response under those keys in the "session"
     * Preferences.
     */
    private void updateAuth(GetAuthCallback authCallback) {
        Preferences preferences = new Preferences("session", getContext());

        preferences.putString("hash", authCallback.getData().getHash());
        preferences.putLong("timeout", authCallback.getData().getTimeout());
    }
}
