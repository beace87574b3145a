/*
 * Declares the address lookups offered to callers. Each blocking method has an Observable twin, so
 * a caller can either query in place or subscribe and receive the same result later.
 */
package com.telretor.foxinteraction.models.address;

import com.telretor.foxinteraction.entities.system.address.AddressEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface AddressModel extends Model {
    Observable<AddressEntity> getAddressByIdAsync(int id);
    AddressEntity getAddressById(int id);
    Observable<List<AddressEntity>> getAddressAsync(String where, String[] whereArgs);
    List<AddressEntity> getAddress(String where, String[] whereArgs);
    List<AddressEntity> getAddressByIdList(List<Integer> ids);
    Observable<List<AddressEntity>> getAddressByIdListAsync(List<Integer> ids);
}
