/*
 * Loads the document templates configured for an interaction model from the
 * InteractionModelDocument table, using ModelAbstract's query helper and the parser companion to
 * turn cursor rows into entities. It offers a list lookup by model id and a single lookup by
 * document id, each with an Async twin that calls the blocking method on a new thread. The two
 * lookups handle no match differently: the list comes back empty, while the single lookup returns
 * a blank entity instead of null.
 */
package com.telretor.foxinteraction.models.interactionmodeldocument;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.database.tables.InteractionModelDocumentTable;
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntityParser;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class InteractionModelDocumentModelImpl extends ModelAbstract implements InteractionModelDocumentModel {
    private static final String TAG = InteractionModelDocumentModelImpl.class.getSimpleName();
    /**
     * Used in this class only by the protected getContext override that ModelAbstract declares.
     */
    private Context context;

    public InteractionModelDocumentModelImpl(Context context) {
        this.context = context;
    }

    @Override public String getLastError() {
        return super.lastError;
    }

    @Override public Exception getLastException() {
        return super.lastException;
    }

    @Override protected Context getContext() {
        return context;
    }

    /**
     * Declared before its blocking counterpart but adds no logic of its own. Its results and row
     * order are those of the method below, emitted on a newly created thread.
     */
    @Override
    public Observable<List<InteractionModelDocumentEntity>> getInteractionModelDocumentByIdInteractionModelAsync(Integer idInteractionModel) {
        return RxUtils.makeObservable(() -> getInteractionModelDocumentByIdInteractionModel(idInteractionModel)).subscribeOn(Schedulers.newThread());
    }

    @Override public List<InteractionModelDocumentEntity> getInteractionModelDocumentByIdInteractionModel(Integer idInteractionModel) {
        final List<InteractionModelDocumentEntity> toSend = new ArrayList<>();

        // ordem_fluxo is passed after two null arguments, the slot that matches orderBy in
        // SQLiteDatabase.query. The list keeps the row order the cursor delivers.
        Cursor cursor = super.query("InteractionModelDocument", InteractionModelDocumentTable.COLUMNS,
            "id_interacao_modelo = ?", new String[] {String.valueOf(idInteractionModel)}, null, null,
            "ordem_fluxo");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    toSend.add(InteractionModelDocumentEntityParser.Companion.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return toSend;
    }

    @Override
    public InteractionModelDocumentEntity getInteractionModelDocumentById(Integer idInteractionModelDocument) {
        // Starts from an empty entity, so an unknown id yields a blank object rather than null.
        // Callers must inspect its fields instead of testing for null.
        InteractionModelDocumentEntity entity = new InteractionModelDocumentEntity();

        Cursor cursor = super.query("InteractionModelDocument", InteractionModelDocumentTable.COLUMNS,
            "id_interacao_modelo_documento = ?", new String[] {String.valueOf(idInteractionModelDocument)},
            null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Overwrites the entity on each row, so if more than one row shared the id, the
                // last row read would be returned.
                while (!cursor.isAfterLast()) {
                    entity = InteractionModelDocumentEntityParser.Companion.fromCursor(cursor);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return entity;
    }

    /**
     * Wraps the single lookup the same way as the list variant, so a missing id also emits the
     * blank entity.
     */
    @Override public Observable<InteractionModelDocumentEntity> getInteractionModelDocumentByIdAsync(Integer idInteractionModelDocument) {
        return RxUtils.makeObservable(() -> getInteractionModelDocumentById(idInteractionModelDocument)).subscribeOn(Schedulers.newThread());
    }
}
