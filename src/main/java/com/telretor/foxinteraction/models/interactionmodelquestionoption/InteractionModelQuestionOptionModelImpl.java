/*
 * Reads question options from the InteractionModelQuestionOption table through the inherited query
 * helper, parsing each cursor row into an entity. The per-question list is the path the question
 * model uses to fill in each question's options, and it returns only rows flagged visible. The
 * lookup by option id applies no such filter. Async variants wrap the blocking calls with
 * RxUtils.makeObservable and subscribe on Schedulers.newThread.
 */
package com.telretor.foxinteraction.models.interactionmodelquestionoption;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.database.tables.InteractionModelQuestionOptionTable;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoption.InteractionModelQuestionOptionEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoption.InteractionModelQuestionOptionEntityParser;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class InteractionModelQuestionOptionModelImpl extends ModelAbstract implements InteractionModelQuestionOptionModel {

    private static final String TAG = InteractionModelQuestionOptionModelImpl.class.getSimpleName();
    /**
     * Supplied by the constructor and exposed through the public getContext override.
     */
    private Context context;

    public InteractionModelQuestionOptionModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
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
    public Observable<List<InteractionModelQuestionOptionEntity>> getInteractionModelQuestionOptionByIdQuestionAsync(final Integer idInteractionModelQuestion) {
        return RxUtils.makeObservable(() -> getInteractionModelQuestionOptionByIdQuestion(idInteractionModelQuestion))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public List<InteractionModelQuestionOptionEntity> getInteractionModelQuestionOptionByIdQuestion(final Integer idInteractionModelQuestion) {

        List<InteractionModelQuestionOptionEntity> listEntities = new ArrayList<>();

        // The second bound value "1" keeps only rows whose visivel column equals 1, and the order
        // argument sorts by ordem, breaking ties by des. For a question id of 4, the bound values
        // are {"4", "1"}.
        Cursor cursor = super.query("InteractionModelQuestionOption"
                , InteractionModelQuestionOptionTable.COLUMNS
                , "id_interacao_modelo_pesquisa = ? AND visivel = ?"
                , new String[]{String.valueOf(idInteractionModelQuestion), "1"}
                , null
                , null
                , "ordem, des"
        );

        // An empty or null cursor yields an empty list rather than null.
        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                InteractionModelQuestionOptionEntity typeEntity = InteractionModelQuestionOptionEntityParser.Companion.fromCursor(cursor);

                listEntities.add(typeEntity);

                cursor.moveToNext();
            }

        }

        if (cursor != null) cursor.close();

        return listEntities;
    }

    @Override
    public InteractionModelQuestionOptionEntity getInteractionModelQuestionOptionById(final Integer idInteractionModelQuestionOption) {

        // Returned unchanged when no row matches, so a missing id gives a blank entity instead of
        // null.
        InteractionModelQuestionOptionEntity entity = new InteractionModelQuestionOptionEntity();

        // Matches on the option's own id column with no visivel filter, so a hidden option can
        // still be returned here.
        Cursor cursor = super.query("InteractionModelQuestionOption"
                , InteractionModelQuestionOptionTable.COLUMNS
                , "id_interacao_modelo_pesquisa_item = ?"
                , new String[]{String.valueOf(idInteractionModelQuestionOption)}
                , null
                , null
        );

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                // Later rows overwrite earlier ones, so with duplicate ids the last row read wins.
                entity = InteractionModelQuestionOptionEntityParser.Companion.fromCursor(cursor);

                cursor.moveToNext();

            }

        }

        if (cursor != null) cursor.close();

        return entity;
    }

    @Override
    public Observable<InteractionModelQuestionOptionEntity> getInteractionModelQuestionOptionByIdAsync(Integer idInteractionModelQuestionOption) {
        return RxUtils.makeObservable(() -> getInteractionModelQuestionOptionById(idInteractionModelQuestionOption))
                .subscribeOn(Schedulers.newThread());
    }



}
