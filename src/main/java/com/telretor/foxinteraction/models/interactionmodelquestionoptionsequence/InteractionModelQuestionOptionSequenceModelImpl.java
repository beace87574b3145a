/*
 * Reads rows from the InteractionModelQuestionOptionSequence table and parses each into a sequence
 * entity. Two kinds of request are answered: lists of every sequence for a question or for an
 * interaction model, and single "next" sequences picked by option id, by weight sum within a
 * question, or by origin flow order within an interaction model. Unlike the question and option
 * models, these queries pass no ordering argument, so when several rows match, the single lookups
 * return whichever row the cursor delivers first. They fall back to a blank entity when nothing
 * matches. Async variants wrap the blocking calls on Schedulers.newThread.
 */
package com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.database.tables.InteractionModelQuestionOptionSequenceTable;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntityParser;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class InteractionModelQuestionOptionSequenceModelImpl extends ModelAbstract implements InteractionModelQuestionOptionSequenceModel {

    private static final String TAG = InteractionModelQuestionOptionSequenceModelImpl.class.getSimpleName();
    /**
     * Set by the constructor and returned by the protected getContext override.
     */
    private Context context;

    public InteractionModelQuestionOptionSequenceModelImpl(Context context) {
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
    public Observable<List<InteractionModelQuestionOptionSequenceEntity>> getInteractionModelQuestionOptionSequenceByIdQuestionAsync(final Integer idInteractionModelQuestion) {
        return RxUtils.makeObservable(() -> getInteractionModelQuestionOptionSequenceByIdQuestion(idInteractionModelQuestion))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public List<InteractionModelQuestionOptionSequenceEntity> getInteractionModelQuestionOptionSequenceByIdQuestion(final Integer idInteractionModelQuestion) {

        List<InteractionModelQuestionOptionSequenceEntity> listEntities = new ArrayList<>();

        // Selects by question id. With no match or a null cursor, the method returns an empty
        // list.
        Cursor cursor = super.query("InteractionModelQuestionOptionSequence"
                , InteractionModelQuestionOptionSequenceTable.COLUMNS
                , "id_interacao_modelo_pesquisa = ?"
                , new String[]{String.valueOf(idInteractionModelQuestion)}
        );

        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                InteractionModelQuestionOptionSequenceEntity typeEntity = InteractionModelQuestionOptionSequenceEntityParser.Companion.fromCursor(cursor);

                listEntities.add(typeEntity);

                cursor.moveToNext();
            }

        }

        if (cursor != null) cursor.close();

        return listEntities;

    }

    @Override
    public InteractionModelQuestionOptionSequenceEntity getNextSequenceByOption(final Integer idInteractionModelQuestionOption) {

        Cursor cursor = super.query("InteractionModelQuestionOptionSequence"
                , InteractionModelQuestionOptionSequenceTable.COLUMNS
                , "id_interacao_modelo_pesquisa_item = ?"
                , new String[]{String.valueOf(idInteractionModelQuestionOption)}
        );

        // Default result for a null cursor or no match, so callers get a blank entity instead of
        // null and must inspect its fields to tell the two cases apart.
        InteractionModelQuestionOptionSequenceEntity typeEntity = new InteractionModelQuestionOptionSequenceEntity();

        // Only the first matching row is parsed, even if several rows share this option id.
        if (cursor != null && cursor.moveToFirst()) {

            typeEntity = InteractionModelQuestionOptionSequenceEntityParser.Companion.fromCursor(cursor);

        }

        if (cursor != null) cursor.close();

        return typeEntity;
    }

    @Override
    public Observable<InteractionModelQuestionOptionSequenceEntity> getNextSequenceByOptionAsync(Integer idInteractionModelQuestionOption) {
        return RxUtils.makeObservable(() -> getNextSequenceByOption(idInteractionModelQuestionOption))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<InteractionModelQuestionOptionSequenceEntity> getNextSequenceBySumWeightSequenceAsync(Integer sumWeightSequence, int idInteractionModelQuestion) {
        return RxUtils.makeObservable(() -> getNextSequenceBySumWeightSequence(sumWeightSequence, idInteractionModelQuestion))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public InteractionModelQuestionOptionSequenceEntity getNextSequenceBySumWeightSequence(Integer sumWeightSequence, int idInteractionModelQuestion) {

        // Both conditions must hold, and values bind in placeholder order: with a weight sum of 7
        // and question 12, the bound values are {"7", "12"}. A null weight sum is bound as the
        // text "null".
        Cursor cursor = super.query(
                "InteractionModelQuestionOptionSequence"
                , InteractionModelQuestionOptionSequenceTable.COLUMNS
                , "soma_peso_sequencia = ? AND id_interacao_modelo_pesquisa = ?"
                , new String[]{String.valueOf(sumWeightSequence), String.valueOf(idInteractionModelQuestion)}
        );

        // Same blank-entity fallback as getNextSequenceByOption.
        InteractionModelQuestionOptionSequenceEntity typeEntity = new InteractionModelQuestionOptionSequenceEntity();

        if (cursor != null && cursor.moveToFirst()) {

            typeEntity = InteractionModelQuestionOptionSequenceEntityParser.Companion.fromCursor(cursor);

        }

        if (cursor != null) cursor.close();

        return typeEntity;

    }

    @Override
    public Observable<List<InteractionModelQuestionOptionSequenceEntity>> getAllSequencesByInteractionModelAsync(Integer idInteractionModel) {
        return RxUtils.makeObservable(() -> getAllSequencesByInteractionModel(idInteractionModel))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public List<InteractionModelQuestionOptionSequenceEntity> getAllSequencesByInteractionModel(Integer idInteractionModel) {

        List<InteractionModelQuestionOptionSequenceEntity> listEntities = new ArrayList<>();

        // Filters on id_interacao_modelo, so it returns every sequence row carrying that
        // interaction model id, whatever question it belongs to.
        Cursor cursor = super.query(
                "InteractionModelQuestionOptionSequence"
                , InteractionModelQuestionOptionSequenceTable.COLUMNS
                , "id_interacao_modelo = ?"
                , new String[]{String.valueOf(idInteractionModel)}
        );

        // A null or empty cursor leaves the list empty; otherwise every matching row is parsed and
        // added in cursor order.
        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                InteractionModelQuestionOptionSequenceEntity typeEntity = InteractionModelQuestionOptionSequenceEntityParser.Companion.fromCursor(cursor);

                listEntities.add(typeEntity);

                cursor.moveToNext();

            }

        }

        if (cursor != null) cursor.close();

        return listEntities;
    }

    @Override
    public InteractionModelQuestionOptionSequenceEntity getNextSequenceByOrigin(int flowOrigin, Integer idInteractionModel) {

        // The values bind in placeholder order, model id first, which is the reverse of the
        // parameter order. For flowOrigin 3 and model 5, they are {"5", "3"}, and swapping them
        // would match the wrong rows.
        Cursor cursor = super.query(
                "InteractionModelQuestionOptionSequence"
                , InteractionModelQuestionOptionSequenceTable.COLUMNS
                , "id_interacao_modelo = ? AND ordem_fluxo_origem = ?"
                , new String[]{String.valueOf(idInteractionModel), String.valueOf(flowOrigin)}
        );

        // Blank fallback, as in the other single lookups, for when no sequence row has that
        // origin.
        InteractionModelQuestionOptionSequenceEntity typeEntity = new InteractionModelQuestionOptionSequenceEntity();

        if (cursor != null && cursor.moveToFirst()) {

            typeEntity = InteractionModelQuestionOptionSequenceEntityParser.Companion.fromCursor(cursor);

        }

        if (cursor != null) cursor.close();

        return typeEntity;
    }
}
