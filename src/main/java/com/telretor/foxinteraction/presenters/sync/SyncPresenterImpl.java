/*
 * Feeds the sync screen's list and counters. Each load asks SyncModel for interaction sync
 * statuses, observes the result on the main thread, and hands the view a list that is never null.
 * The full load and the search load share one subscription field, so starting either one cancels
 * any load still running. The three status getters call the model synchronously and put an empty
 * SyncStatusEntity in place of null.
 */
package com.telretor.foxinteraction.presenters.sync;

import com.telretor.foxinteraction.entities.system.interactionsyncstatus.InteractionSyncStatusEntity;
import com.telretor.foxinteraction.entities.system.syncstatus.SyncStatusEntity;
import com.telretor.foxinteraction.models.sync.SyncModel;
import com.telretor.foxinteraction.models.sync.SyncModelImpl;
import com.telretor.foxinteraction.ui.views.SyncView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Serves the sync screen's list and counters. It does not start syncs: the activity starts
 * SyncService itself.
 */
public class SyncPresenterImpl implements SyncPresenter {

    private SyncView view;
    private final SyncModel syncModel;
    private Subscription subscription;

    public SyncPresenterImpl(SyncView view) {
        this.view = view;
        // The model is built once from the first view's context and is kept even after setView
        // replaces the view.
        this.syncModel = new SyncModelImpl(view.getContext());
    }

    @Override
    public void create() {
        loadInteractionsSyncStatus();
    }

    @Override
    public void loadInteractionsSyncStatus() {
        load(syncModel.loadInteractionSyncEntitiesAsync());
    }

    @Override
    public void loadInteractionsSyncStatusBySearch(String text) {
        load(syncModel.loadInteractionSyncEntitiesBySearchAsync(text));
    }

    // Only the latest load is delivered: an earlier one still running is dropped.
    private void load(Observable<List<InteractionSyncStatusEntity>> request) {
        unsubscribe();
        subscription = request
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> view.onLoadInteractionSyncStatus(list != null ? list : new ArrayList<>()),
                        Throwable::printStackTrace);
    }

    @Override
    public SyncStatusEntity getInteractionsStatus() {
        return orEmpty(syncModel.getSyncStatusInteractions());
    }

    @Override
    public SyncStatusEntity getQuestionStatus() {
        return orEmpty(syncModel.getSyncStatusQuestions());
    }

    @Override
    public SyncStatusEntity getDocumentsStatus() {
        return orEmpty(syncModel.getSyncStatusDocuments());
    }

    private static SyncStatusEntity orEmpty(SyncStatusEntity entity) {
        return entity != null ? entity : new SyncStatusEntity();
    }

    @Override
    public void destroy() {
        unsubscribe();
    }

    @Override
    public void setView(Object view) {
        this.view = (SyncView) view;
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
