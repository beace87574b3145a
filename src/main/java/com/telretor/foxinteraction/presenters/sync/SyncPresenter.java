package com.telretor.foxinteraction.presenters.sync;

import com.telretor.foxinteraction.entities.system.syncstatus.SyncStatusEntity;
import com.telretor.foxinteraction.system.mvp.Presenter;

public interface SyncPresenter extends Presenter {

    /**
     * Loads the sync status of every interaction; delivered through onLoadInteractionSyncStatus.
     */
    void loadInteractionsSyncStatus();

    /**
     * Delivered like loadInteractionsSyncStatus but filtered by the text; a newer load replaces
     * one still running.
     */
    void loadInteractionsSyncStatusBySearch(String text);

    /**
     * The three status getters block and never return null.
     */
    SyncStatusEntity getInteractionsStatus();

    SyncStatusEntity getQuestionStatus();

    SyncStatusEntity getDocumentsStatus();
}
