/*
 * Contract for interaction geolocation rows: fetching the ones still waiting to be sent and
 * storing a new one, each offered both as a blocking call and as an Observable that wraps it.
 */
package com.telretor.foxinteraction.models.interactiongeolocation;

import com.telretor.foxinteraction.entities.system.interactiongeolocation.InteractionGeolocationEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface InteractionGeolocationModel extends Model {

    Observable<List<InteractionGeolocationEntity>> getInteractionGeolocationToSyncAsync();
    List<InteractionGeolocationEntity> getInteractionGeolocationToSync();

    Observable<Long> setInteractionGeolocationAsync(InteractionGeolocationEntity interactionGeolocationEntity);
    Long setInteractionGeolocation(InteractionGeolocationEntity interactionGeolocationEntity);
}
