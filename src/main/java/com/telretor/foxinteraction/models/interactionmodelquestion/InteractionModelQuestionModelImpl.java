/*
 * Reads questions from the InteractionModelQuestion table through the inherited query helper and
 * turns each cursor row into an entity with the parser. The list lookup by interaction model also
 * fills in each question's visible options by calling the option model once per row, so one call
 * runs one query for the questions plus one query per question found. Each async method wraps its
 * blocking twin with RxUtils.makeObservable and subscribes on Schedulers.newThread, so the
 * database work runs off the caller's thread.
 */
package com.telretor.foxinteraction.models.interactionmodelquestion;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.database.tables.InteractionModelQuestionTable;
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntityParser;
import com.telretor.foxinteraction.models.interactionmodelquestionoption.InteractionModelQuestionOptionModel;
import com.telretor.foxinteraction.models.interactionmodelquestionoption.InteractionModelQuestionOptionModelImpl;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class InteractionModelQuestionModelImpl extends ModelAbstract implements InteractionModelQuestionModel {

    private static final String TAG = InteractionModelQuestionModelImpl.class.getSimpleName();
    /**
     * Returned by getContext and passed to the option model created in the list lookup.
     */
    private Context context;

    public InteractionModelQuestionModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getLastError() {
        return lastError;
    }

    @Override
    public Exception getLastException() {
        return lastException;
    }

    @Override
    protected Context getContext() {
        return context;
    }


    @Override
    public Observable<List<InteractionModelQuestionEntity>> getInteractionModelQuestionByIdInteractionModelAsync(Integer idInteractionModel) {

        return RxUtils.makeObservable(() -> getInteractionModelQuestionByIdInteractionModel(idInteractionModel))
                .subscribeOn(Schedulers.newThread());

    }

    @Override
    public List<InteractionModelQuestionEntity> getInteractionModelQuestionByIdInteractionModel(Integer idInteractionModel) {

        List<InteractionModelQuestionEntity> listEntities = new ArrayList<>();

        // Created once per call and reused for every row, so all the option queries in one call
        // share a single model instance.
        InteractionModelQuestionOptionModel interactionModelQuestionOptionModel = new InteractionModelQuestionOptionModelImpl(context);

        // String.valueOf turns a null id into the text "null" instead of throwing. The trailing
        // ordem_fluxo argument sets the row order, and the returned list keeps that order.
        Cursor cursor = super.query("InteractionModelQuestion"
                , InteractionModelQuestionTable.COLUMNS
                , "id_interacao_modelo = ?"
                , new String[]{String.valueOf(idInteractionModel)}
                , null
                , null
                , "ordem_fluxo");

        // A null or empty cursor skips the loop, and the method returns an empty list, never null.
        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                InteractionModelQuestionEntity interactionModelQuestionEntity = InteractionModelQuestionEntityParser.Companion.fromCursor(cursor);

                interactionModelQuestionEntity.setInteractionModelQuestionOption(interactionModelQuestionOptionModel
                        .getInteractionModelQuestionOptionByIdQuestion(interactionModelQuestionEntity.getIdInteractionModelQuestion()));

                listEntities.add(interactionModelQuestionEntity);

                cursor.moveToNext();
            }

        }

        if (cursor != null) cursor.close();

        return listEntities;
    }

    @Override
    public InteractionModelQuestionEntity getInteractionModelQuestionById(Integer idInteractionModelQuestion) {

        // This blank entity is what callers get when no row matches, so they receive an object
        // rather than null.
        InteractionModelQuestionEntity entity = new InteractionModelQuestionEntity();

        // No ordering argument is passed here, and options are not attached, unlike in the list
        // lookup.
        Cursor cursor = super.query("InteractionModelQuestion"
                , InteractionModelQuestionTable.COLUMNS
                , "id_interacao_modelo_pesquisa = ?"
                , new String[]{String.valueOf(idInteractionModelQuestion)}
                , null
                , null
        );

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                // Each pass overwrites entity, so if several rows share the id, the last row read
                // is returned.
                entity = InteractionModelQuestionEntityParser.Companion.fromCursor(cursor);

                cursor.moveToNext();

            }

        }

        if (cursor != null) cursor.close();

        return entity;
    }

    @Override
    public Observable<InteractionModelQuestionEntity> getInteractionModelQuestionByIdAsync(Integer idInteractionModelQuestion) {
        return RxUtils.makeObservable(() -> getInteractionModelQuestionById(idInteractionModelQuestion))
                .subscribeOn(Schedulers.newThread());
    }

}
