/*
 * Reads and writes survey answers and the items they belong to in the InteractionItem and
 * InteractionItemResponse tables, using the query, insert and delete helpers inherited from
 * ModelAbstract. A response is tied to its item by matching iir.id_interacao_item_pesquisa to the
 * item's id_registro, so lookups by item bind getIdRegister() values. Each read opens a Cursor,
 * walks it from moveToFirst until isAfterLast, converts rows with the parser companions and closes
 * the cursor before returning. Each Async method only delegates to its blocking twin, so any
 * change in behaviour belongs in the blocking method.
 */
package com.telretor.foxinteraction.models.interactionitemquestion;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.database.tables.InteractionItemResponseTable;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntityParser;
import com.telretor.foxinteraction.entities.system.interactionitemresponse.InteractionItemResponseEntity;
import com.telretor.foxinteraction.entities.system.interactionitemresponse.InteractionItemResponseEntityParser;
import com.telretor.foxinteraction.service.firebase.FirebaseConsts;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * SQLite-backed implementation over the ModelAbstract helpers; each Async variant wraps the
 * blocking call and subscribes on a new thread.
 */
public class InteractionItemResponseModelImpl extends ModelAbstract implements InteractionItemResponseModel {
    private static final String TAG = InteractionItemResponseModelImpl.class.getSimpleName();
    /**
     * Returned by the getContext override that ModelAbstract declares.
     */
    private Context context;

    public InteractionItemResponseModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Exposes the error text that ModelAbstract keeps in its lastError field, so callers of the
     * Model interface can read it after a helper call.
     */
    @Override public String getLastError() {
        return super.lastError;
    }

    @Override public Exception getLastException() {
        return super.lastException;
    }

    /**
     * Returns only the first matching row, parsed into an entity. Null means either that no row
     * matched or that query returned no cursor. The value is compared with
     * id_interacao_item_pesquisa, the response's link to an item's id_registro.
     */
    @Override public InteractionItemResponseEntity getResponseById(int idInteractionItemLocal) {
        Cursor cursor = query("InteractionItemResponse", InteractionItemResponseTable.COLUMNS,
            "id_interacao_item_pesquisa = ?", new String[] {String.valueOf(idInteractionItemLocal)});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                InteractionItemResponseEntity entity = InteractionItemResponseEntityParser.Companion.fromCursor(cursor);
                // Closed here before the early return. The close after this block covers the empty
                // result, so neither path leaves the cursor open.
                cursor.close();
                return entity;
            }
            cursor.close();
        }

        return null;
    }

    @Override public Observable<InteractionItemResponseEntity> getResponseByIdAsync(int idInteractionItemLocal) {
        // Delegates to the blocking lookup. With subscribeOn(Schedulers.newThread()) and no
        // observeOn, each subscription gets its own thread and emits there, so UI callers must
        // switch threads themselves.
        return RxUtils.makeObservable(() -> getResponseById(idInteractionItemLocal)).subscribeOn(Schedulers.newThread());
    }

    /**
     * Builds one placeholder per item and binds each item's getIdRegister() value as an argument,
     * so ids are never concatenated into the SQL. For three items with registers 4, 9 and 12, the
     * selection becomes id_interacao_item_pesquisa IN (?,?,?) with args {"4","9","12"}. Items
     * without a response add nothing, so the result can be shorter than the input list.
     */
    @Override public List<InteractionItemResponseEntity> getResponsesById(List<InteractionItemEntity> items) {
        StringBuilder builderWhere = new StringBuilder();
        String[] whereArgs = new String[items.size()];

        // Monta o IN, com um parâmetro por item, para trazer todas as respostas da lista passada como parâmetro
        for (int i = 0; i < items.size(); i++) {
            builderWhere.append("?");
            whereArgs[i] = String.valueOf(items.get(i).getIdRegister());

            // Adds a comma only between placeholders. It is skipped after the last one so the IN
            // list does not end with a trailing comma.
            if ((i + 1) != items.size())
                builderWhere.append(",");
        }

        final List<InteractionItemResponseEntity> response = new ArrayList<>();

        Cursor cursor = query("InteractionItemResponse", InteractionItemResponseTable.COLUMNS,
            "id_interacao_item_pesquisa IN (" + builderWhere.toString() + ")", whereArgs, "id_interacao_item_pesquisa");

        if (cursor != null) {
            // Returns an empty list when nothing matches.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    response.add(InteractionItemResponseEntityParser.Companion.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return response;
    }

    @Override public Observable<List<InteractionItemResponseEntity>> getResponsesByIdAsync(List<InteractionItemEntity> items) {
        return RxUtils.makeObservable(() -> getResponsesById(items)).subscribeOn(Schedulers.newThread());
    }

    /**
     * Joins items to their responses and keeps only question items of the given local interaction
     * whose response belongs to the given survey model. Question items are those whose
     * id_tabela_sistema equals FirebaseConsts.ID_SYSTEM_TABLE_QUESTION. The iir.* projection makes
     * each row parse as a response entity.
     */
    @Override public List<InteractionItemResponseEntity> getInteractionItemResponsesByIdInteractionAndQuestion(int idInteractionLocal,
        int idModelSearch) {
        final List<InteractionItemResponseEntity> toSend = new ArrayList<>();

        Cursor cursor = query("InteractionItem ii INNER JOIN InteractionItemResponse iir ON (iir.id_interacao_item_pesquisa = ii.id_registro)",
            new String[] {"iir.*"},
            "ii.id_interacao_local = ? AND ii.id_tabela_sistema = ? AND iir.id_interacao_modelo_pesquisa = ? ",
            new String[] {String.valueOf(idInteractionLocal), String.valueOf(FirebaseConsts.ID_SYSTEM_TABLE_QUESTION),
                String.valueOf(idModelSearch)}, "ii.id_interacao_item_local,iir.id_interacao_item_pesquisa");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    toSend.add(InteractionItemResponseEntityParser.Companion.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return toSend;
    }

    @Override public Observable<List<InteractionItemResponseEntity>> getInteractionItemResponsesByIdInteractionAndQuestionAsync(
        int idInteractionLocal, int idModelSearch) {
        return RxUtils.makeObservable(() -> getInteractionItemResponsesByIdInteractionAndQuestion(idInteractionLocal, idModelSearch))
            .subscribeOn(Schedulers.newThread());
    }

    /**
     * Uses the same join, filter and trailing argument as the response query above, but projects
     * ii.* so that rows parse as item entities. If one of the two queries is edited without the
     * other, they will select different sets of items and responses for the same interaction and
     * model.
     */
    @Override public List<InteractionItemEntity> getInteractionItemByIdInteractionAndQuestion(int idInteractionLocal, int idModelSearch) {
        final List<InteractionItemEntity> toSend = new ArrayList<>();

        Cursor cursor = query("InteractionItem ii INNER JOIN InteractionItemResponse iir ON (iir.id_interacao_item_pesquisa = ii.id_registro)",
            new String[] {"ii.*"},
            "ii.id_interacao_local = ? AND ii.id_tabela_sistema = ? AND iir.id_interacao_modelo_pesquisa = ? ",
            new String[] {String.valueOf(idInteractionLocal), String.valueOf(FirebaseConsts.ID_SYSTEM_TABLE_QUESTION),
                String.valueOf(idModelSearch)}, "ii.id_interacao_item_local,iir.id_interacao_item_pesquisa");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    toSend.add(InteractionItemEntityParser.Companion.fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return toSend;
    }

    @Override public Observable<List<InteractionItemEntity>> getInteractionItemByIdInteractionAndQuestionAsync(int idInteractionLocal,
        int idModelSearch) {
        return RxUtils.makeObservable(() -> getInteractionItemByIdInteractionAndQuestion(idInteractionLocal, idModelSearch)).subscribeOn(
            Schedulers.newThread());
    }

    /**
     * Matches the item's own id_interacao_item_local key. This statement touches only
     * InteractionItem; response rows are removed through delInteractionItemResponse or delete.
     */
    @Override public Integer delInteractionItem(int idInteractionItemLocal) {
        return delete("InteractionItem", "id_interacao_item_local = ? ",
            new String[] {String.valueOf(idInteractionItemLocal)});
    }

    @Override public Observable<Integer> delInteractionItemAsync(int idInteractionItemLocal) {
        return RxUtils.makeObservable(() -> delInteractionItem(idInteractionItemLocal)).subscribeOn(Schedulers.newThread());
    }

    /**
     * Although the parameter is named after the local item id, its value is matched against
     * id_interacao_item_pesquisa, the response's reference to an item's id_registro, not against
     * id_interacao_item_local.
     */
    @Override public Integer delInteractionItemResponse(int idInteractionItemLocal) {
        return super.delete("InteractionItemResponse", "id_interacao_item_pesquisa = ? ",
            new String[] {String.valueOf(idInteractionItemLocal)});
    }

    @Override public Observable<Integer> delInteractionItemResponseAsync(int idInteractionItemLocal) {
        return RxUtils.makeObservable(() -> delInteractionItemResponse(idInteractionItemLocal)).subscribeOn(Schedulers.newThread());
    }

    @Override public Integer setInteractionItemResponse(InteractionItemResponseEntity entity) {
        // Converts the entity with the parser's toContentValues and turns the insert helper's
        // result into an int with intValue().
        return super.insert("InteractionItemResponse", InteractionItemResponseEntityParser.Companion.toContentValues(entity)).intValue();
    }

    @Override public Observable<Integer> setInteractionItemResponseAsync(InteractionItemResponseEntity entity) {
        return RxUtils.makeObservable(() -> setInteractionItemResponse(entity)).subscribeOn(Schedulers.newThread());
    }

    @Override public Integer setInteractionItem(InteractionItemEntity entity) {
        // Same pattern as the response insert, but it targets the InteractionItem table and uses
        // the item parser's toContentValues.
        return super.insert("InteractionItem", InteractionItemEntityParser.Companion.toContentValues(entity)).intValue();
    }

    @Override public Observable<Integer> setInteractionItemAsync(InteractionItemEntity entity) {
        return RxUtils.makeObservable(() -> setInteractionItem(entity)).subscribeOn(Schedulers.newThread());
    }

    /**
     * Runs the same statement as delInteractionItemResponse: both remove the
     * InteractionItemResponse rows whose id_interacao_item_pesquisa equals the argument.
     */
    @Override public Integer delete(int idInteractionItem) {
        String[] args = new String[] {String.valueOf(idInteractionItem)};
        return super.delete("InteractionItemResponse", "id_interacao_item_pesquisa = ?", args);
    }

    /**
     * Emits the delete helper's result on a new thread for each subscription, like the other Async
     * methods.
     */
    @Override public Observable<Integer> deleteAsync(int idInteractionItem) {
        return RxUtils.makeObservable(() -> delete(idInteractionItem)).subscribeOn(Schedulers.newThread());
    }
}
