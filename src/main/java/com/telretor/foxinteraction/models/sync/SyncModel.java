/*
 * Declares the sync model contract. Most queries come in pairs: a blocking method and an rx
 * Observable variant. sync and syncAsync run the synchronization, two Date getters are named for
 * when it started and ended, and sync status is reported separately for interactions, questions
 * and documents.
 */
package com.telretor.foxinteraction.models.sync;

import com.telretor.foxinteraction.entities.system.interactionsyncstatus.InteractionSyncStatusEntity;
import com.telretor.foxinteraction.entities.system.syncstatus.SyncStatusEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.Date;
import java.util.List;

import rx.Observable;

public interface SyncModel extends Model {

    Date getMillisSyncStarted();

    Date getMillisSyncEnded();

    Boolean sync();

    Observable<Boolean> syncAsync();

    List<InteractionSyncStatusEntity> loadInteractionSyncEntities();

    Observable<List<InteractionSyncStatusEntity>> loadInteractionSyncEntitiesAsync();

    /**
     * The search variants take a search string and return the same entity type as the unfiltered
     * loads.
     */
    List<InteractionSyncStatusEntity> loadInteractionSyncEntitiesBySearch(String search);

    Observable<List<InteractionSyncStatusEntity>> loadInteractionSyncEntitiesBySearchAsync(String search);

    /**
     * These three Observable loaders mirror the three blocking getSyncStatus methods below.
     */
    Observable<SyncStatusEntity> loadSyncStatusInteractions();

    Observable<SyncStatusEntity> loadSyncStatusQuestions();

    Observable<SyncStatusEntity> loadSyncStatusDocuments();

    SyncStatusEntity getSyncStatusInteractions();

    SyncStatusEntity getSyncStatusQuestions();

    SyncStatusEntity getSyncStatusDocuments();
}
