/*
 * Contract for user data, split into local reads and writes on stored user rows and remote calls
 * that fetch a user from the server. Each blocking method has an Async twin that returns an RxJava
 * Observable of the same result type.
 */
package com.telretor.foxinteraction.models.user;

import com.telretor.foxinteraction.entities.system.usermaindata.UserMainDataEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface UserModel extends Model {


    Observable<Long> insertAsync(UserMainDataEntity userMainDataEntity);
    Observable<UserMainDataEntity> getUserByIdLocalAsync(Integer idUser);
    Observable<List<UserMainDataEntity>> getUsersLocalAsync();
    Observable<UserMainDataEntity> getUserByIdRemoteAsync(Integer idUser);
    Observable<Integer> deleteAsync(UserMainDataEntity userMainpDataEntity);
    Observable<UserMainDataEntity> getUserLocalAsync(String email, String password);
    Observable<UserMainDataEntity> getUserRemoteAsync(String email, String password);

    /*  LOCAL  */
    List<UserMainDataEntity> getUsersLocal();
    UserMainDataEntity getUserByIdLocal(Integer idUser);
    UserMainDataEntity getUserLocal(String email, String password);
    Long insert(UserMainDataEntity userMainDataEntity);
    Integer delete(UserMainDataEntity userMainpDataEntity);


    /*  REMOTE  */
    UserMainDataEntity getUserByIdRemote(Integer idUser);
    /**
     * In UserModelImpl a successful remote login also stores the returned user, with the given
     * password, through insert.
     */
    UserMainDataEntity getUserRemote(String email, String password);
}
