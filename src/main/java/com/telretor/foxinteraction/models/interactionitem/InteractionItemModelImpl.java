/*
 * Persists and reads InteractionItem rows. Each row ties a local interaction (id_interacao_local)
 * to a record in another table, named by id_tabela_sistema and id_registro: either a document or a
 * question response. Blocking methods build where clauses and go through the query, insert, update
 * and delete helpers of ModelAbstract; each Observable method wraps a blocking one and subscribes
 * it on a new or computation thread. The status column id_stat_interacao_android drives sync
 * selection, with 1 marking items to send. Deleting whole interactions also deletes the linked
 * documents or responses through their own models before removing the interaction folders.
 */
package com.telretor.foxinteraction.models.interactionitem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.telretor.foxinteraction.database.tables.InteractionItemTable;
import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.entities.system.documentandquestion.DocumentAndQuestionEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntityParser;
import com.telretor.foxinteraction.entities.system.interactionitemresponse.InteractionItemResponseEntity;
import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity;
import com.telretor.foxinteraction.models.document.DocumentModel;
import com.telretor.foxinteraction.models.document.DocumentModelImpl;
import com.telretor.foxinteraction.models.interactionitemquestion.InteractionItemResponseModel;
import com.telretor.foxinteraction.models.interactionitemquestion.InteractionItemResponseModelImpl;
import com.telretor.foxinteraction.models.interactionmodeldocument.InteractionModelDocumentModel;
import com.telretor.foxinteraction.models.interactionmodeldocument.InteractionModelDocumentModelImpl;
import com.telretor.foxinteraction.models.interactionmodelquestion.InteractionModelQuestionModel;
import com.telretor.foxinteraction.models.interactionmodelquestion.InteractionModelQuestionModelImpl;
import com.telretor.foxinteraction.models.interactionmodelquestionoption.InteractionModelQuestionOptionModel;
import com.telretor.foxinteraction.models.interactionmodelquestionoption.InteractionModelQuestionOptionModelImpl;
import com.telretor.foxinteraction.service.firebase.FirebaseConsts;
import com.telretor.foxinteraction.system.Consts;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class InteractionItemModelImpl extends ModelAbstract implements InteractionItemModel {

    private static final String TAG = InteractionItemModelImpl.class.getSimpleName();

    /**
     * Handed to every helper model this class builds, such as the document and response models
     * used by the cascading delete and the statement lookup.
     */
    private Context context;

    public InteractionItemModelImpl(Context context) {
        this.context = context;
    }

    public String getLastError() {
        return lastError;
    }

    public Exception getLastException() {
        return lastException;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Sets the given status on every item of the interaction at once; passing 1 puts them all in
     * the set returned by the to-sync queries, which filter on status 1.
     */
    @Override
    public Integer updateStatusByIdInteraction (int idInteraction, int idStatusAndroid) {

        String id = String.valueOf(idInteraction);

        // Matches by interaction, not by item, so an interaction id with no items updates nothing.
        String where = "id_interacao_local = ?";
        String[] whereArgs = {id};

        ContentValues values = new ContentValues();
        values.put("id_stat_interacao_android", idStatusAndroid);

        return super.update("InteractionItem", values, where, whereArgs);
    }

    @Override
    public Observable<Integer> updateStatusByIdInteractionAsync (int idInteraction, int idStatusAndroid) {
        return RxUtils.makeObservable(() -> {
            return updateStatusByIdInteraction(idInteraction, idStatusAndroid);
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public List<InteractionItemEntity> getInteractionItemsByIdInteraction (int idInteraction) {
        List<InteractionItemEntity> listinteractionItemEntity = new ArrayList<>();

        // Selects the column list from InteractionItemTable rather than *, as getInteractionItems
        // also does.
        String[] columns = InteractionItemTable.COLUMNS;
        String where = "id_interacao_local = ?";
        String[] selectionArgs = {String.valueOf(idInteraction)};

        Cursor cursor = super.query("InteractionItem", columns, where, selectionArgs);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                InteractionItemEntity entity = InteractionItemEntityParser.Companion.fromCursor(cursor);

                listinteractionItemEntity.add(entity);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        return listinteractionItemEntity;
    }

    @Override
    public Observable<List<InteractionItemEntity>> getInteractionItemsByIdInteractionAsync (int idInteraction) {
        return RxUtils.makeObservable(() -> {
            return getInteractionItemsByIdInteraction(idInteraction);
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public InteractionItemEntity getInteractionItemByIdRegisterAndIdSystemTable (int idRegister, int idSystemTable) {

        String where = "id_registro = ? AND id_tabela_sistema = ?";
        String[] whereArgs = {String.valueOf(idRegister), String.valueOf(idSystemTable)};

        // Yields null when no row matches the register and table pair, otherwise the first row in
        // cursor order; when rows exist the query runs a second time to fetch it.
        return getInteractionItems(where, whereArgs).isEmpty() ? null : getInteractionItems(where, whereArgs).get(0);
    }

    @Override
    public Observable<InteractionItemEntity> getInteractionItemByIdRegisterAndIdSystemTableAsync (int idRegister, int idSystemTable) {
        return RxUtils.makeObservable(() -> {
            return getInteractionItemByIdRegisterAndIdSystemTable(idRegister, idSystemTable);
        }).subscribeOn(Schedulers.newThread());
    }


    @Override
    public Observable<Long> setInteractionItemAsync (InteractionItemEntity interactionItemEntity) {
        return RxUtils.makeObservable(() -> {
            // Runs on the computation scheduler, as the document delete does, while the other
            // Observable methods here use newThread.
            return setInteractionItem(interactionItemEntity);
        }).subscribeOn(Schedulers.computation());
    }

    @Override
    public Long setInteractionItem (InteractionItemEntity interactionItemEntity) {
        // The parser turns the entity into ContentValues; the Long comes back unchanged from
        // ModelAbstract.insert.
        return super.insert("InteractionItem", InteractionItemEntityParser.Companion.toContentValues(interactionItemEntity));
    }


    public Observable<Integer> deleteInteractionItemByDocumentAsync (DocumentEntity documentEntity) {
        return RxUtils.makeObservable(() -> {
            return deleteInteractionItemByDocument(documentEntity);
        }).subscribeOn(Schedulers.computation());
    }

    @Override
    public Integer deleteInteractionItemByDocument (DocumentEntity documentEntity) {
        // Matches id_registro within the document table only, so a question item whose register
        // id equals the document id stays.
        String where = "id_registro = ? AND id_tabela_sistema = ?";
        String[] whereArgs = {String.valueOf(documentEntity.getIdDocument()), String.valueOf(FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT)};
        return super.delete("InteractionItem", where, whereArgs);
    }

    @Override
    public List<InteractionItemEntity> getInteractionItemsToSync() {
        // Status 1 is bound as the string "1" to select items waiting to be sent, across all
        // interactions.
        String where = "id_stat_interacao_android = ?";
        String[] whereArgs = new String[]{String.valueOf(1)};
        List<InteractionItemEntity> list = getInteractionItems(where, whereArgs);

        return list;
    }

    @Override
    public Observable<List<InteractionItemEntity>> getInteractionItemsToSyncAsync() {
        return RxUtils.makeObservable(() -> {
            return getInteractionItemsToSync();
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public List<InteractionItemEntity> getInteractionItemsByIdInteractionToSync(int idInteraction) {
        // Same status-1 filter as getInteractionItemsToSync, narrowed to one interaction; for
        // interaction 12 the args are {"1", "12"}.
        String where = "id_stat_interacao_android = ?  AND "
                + "id_interacao_local = ?";
        String[] whereArgs = new String[]{String.valueOf(1), String.valueOf(idInteraction)};
        List<InteractionItemEntity> list = getInteractionItems(where, whereArgs);

        return list;
    }

    @Override
    public Observable<List<InteractionItemEntity>> getInteractionItemsByIdInteractionToSyncAsync(int idInteraction) {
        return RxUtils.makeObservable(() -> {
            return getInteractionItemsByIdInteractionToSync(idInteraction);
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Deletes every item of the listed interactions along with the record each one points to, then
     * tries to remove each interaction's folder, and returns how many item rows were visited.
     */
    @Override
    public Integer delAllInteractionItemByIdInteraction (List<Integer> listIdInteraction) {

        List<String> listIdInteractionString = new ArrayList<>();

        for (int idInteraction : listIdInteraction) {
            // Each id is wrapped in single quotes and spliced into the SQL rather than bound, so
            // [3, 8] gives id_interacao_local IN ('3', '8').
            listIdInteractionString.add("'"+Integer.toString(idInteraction)+"'");
        }

        InteractionItemResponseModel interactionItemResponseModel = new InteractionItemResponseModelImpl(context);
        DocumentModel documentModel = new DocumentModelImpl(context);

        String[] columns = InteractionItemTable.COLUMNS;

        String where = "id_interacao_local"
                + " IN (" + TextUtils.join(", ", listIdInteractionString) + ")";

        // The ids are already inside the clause, so an empty argument array is passed.
        Cursor cursor = super.query("InteractionItem", columns, where, new String[0]);

        int quantityInteractionItemsDeleted = 0;
        if (cursor != null && cursor.moveToFirst()) {

            while (!cursor.isAfterLast()) {

                InteractionItemEntity interactionItemEntity = InteractionItemEntityParser.Companion.fromCursor(cursor);

                // Items whose table is the document table delete the document with that register
                // id; every other table id, not only the question table, is treated as a response
                // and deleted through the response model.
                if(interactionItemEntity.getIdSystemTable() == FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT) { //documento
                    documentModel.delete(interactionItemEntity.getIdRegister());
                } else { //questao
                    interactionItemResponseModel.delete(interactionItemEntity.getIdRegister());
                }

                // The item row goes after its linked record, by its own local id.
                delete(interactionItemEntity.getIdInteractionItemLocal());

                // Counts rows visited, not the results of the delete calls, so a delete that
                // removes nothing still adds one.
                quantityInteractionItemsDeleted++;
                cursor.moveToNext();
            }
            cursor.close();

        } else if (cursor != null && cursor.getCount() == 0) {
            // Reached when a non-null cursor failed moveToFirst because it has no rows; a null
            // cursor needs no closing.
            cursor.close();
        }

        // Runs for every listed id even when no items matched; File.delete removes a directory
        // only when it is empty and its boolean result is ignored, so a folder still holding files
        // stays in place.
        for(int idInteraction : listIdInteraction){

            File dir = new File(Consts.Folders.Interaction.FULL_PATH(idInteraction));

            dir.delete();

        }

        return quantityInteractionItemsDeleted;
    }

    @Override
    public Observable<Integer> delAllInteractionItemByIdInteractionAsync(int idInteraction) {

        // Wraps the single id in a one-element list so the list-based delete does the work.
        List<Integer> listIdInteraction = new ArrayList<>();
        listIdInteraction.add(idInteraction);

        return RxUtils.makeObservable(() -> {
            return delAllInteractionItemByIdInteraction(listIdInteraction);
        }).subscribeOn(Schedulers.newThread());
    }

    @Override
    public Integer delete (int idInteractionItemLocal) {
        // Removes one item row by its local id without touching the document or response it points
        // to; delAllInteractionItemByIdInteraction deletes those first.
        String where = "id_interacao_item_local = ?";
        String[] whereArgs = new String[]{String.valueOf(idInteractionItemLocal)};

        return super.delete("InteractionItem", where, whereArgs);
    }

    @Override
    public Observable<Integer> deleteAsync (int idInteractionItemLocal) {
        return RxUtils.makeObservable(() -> {
            return delete(idInteractionItemLocal);
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Builds the statement and response pairs for one interaction: loads its items, resolves each
     * through the document or question models, then merges neighbours that share a statement.
     */
    @Override
    public List<DocumentAndQuestionEntity> getDocumentAndQuestionByIdInteraction (Integer idInteraction) {
        List<InteractionItemEntity> listInteractionItemEntity = new ArrayList<>();

        String[] columns = InteractionItemTable.COLUMNS;
        String where = "id_interacao_local = ?";
        String[] whereArgs = {String.valueOf(idInteraction)};

        Cursor cursor = super.query("InteractionItem", columns, where, whereArgs, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                InteractionItemEntity entity = InteractionItemEntityParser.Companion.fromCursor(cursor);

                listInteractionItemEntity.add(entity);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        List<DocumentAndQuestionEntity> documentAndQuestionEntities = new ArrayList<>();

        DocumentModel documentModel = new DocumentModelImpl(context);
        InteractionItemResponseModel interactionItemResponseModel = new InteractionItemResponseModelImpl(context);
        InteractionModelDocumentModel interactionModelDocumentModel = new InteractionModelDocumentModelImpl(context);
        InteractionModelQuestionModel interactionModelQuestionModel = new InteractionModelQuestionModelImpl(context);
        InteractionModelQuestionOptionModel interactionModelQuestionOptionModel = new InteractionModelQuestionOptionModelImpl(context);

        // Items keep the cursor order, which the merge below depends on, since only adjacent
        // entries with one statement are joined.
        for (InteractionItemEntity interactionItemEntity : listInteractionItemEntity) {

            DocumentAndQuestionEntity entry = new DocumentAndQuestionEntity();

            if (interactionItemEntity.getIdSystemTable() == FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT) {

                // For a document item the register id is the document id; the response becomes the
                // stored file path and the statement the description of the interaction model
                // document.
                DocumentEntity documentEntity = documentModel.getDocumentById(interactionItemEntity.getIdRegister());
                InteractionModelDocumentEntity interactionModelDocumentEntity =
                        interactionModelDocumentModel.getInteractionModelDocumentById(documentEntity.getIdInteractionModelDocument());

                entry.setIdSystemTable(interactionItemEntity.getIdSystemTable().longValue());
                entry.setResponse(documentEntity.getFilePath());
                entry.setStatement(interactionModelDocumentEntity.getDes());

            } else if (interactionItemEntity.getIdSystemTable() == FirebaseConsts.ID_SYSTEM_TABLE_QUESTION) {

                InteractionItemResponseEntity interactionItemResponseEntity =
                        interactionItemResponseModel.getResponseById(interactionItemEntity.getIdRegister());

                // Option answers take the option text, otherwise the free answer is used
                if (interactionItemResponseEntity.getIdInteractionModelQuestionOption() > 0) {
                    entry.setResponse(interactionModelQuestionOptionModel
                            .getInteractionModelQuestionOptionById(interactionItemResponseEntity.getIdInteractionModelQuestionOption())
                            .getDes());
                } else {
                    entry.setResponse(interactionItemResponseEntity.getFreeAnswer());
                }

                // The statement comes from the model question that the response answers, not from
                // the item itself.
                InteractionModelQuestionEntity interactionModelQuestionEntity =
                        interactionModelQuestionModel.getInteractionModelQuestionById(interactionItemResponseEntity.getIdInteractionModelQuestion());

                entry.setIdSystemTable(interactionItemEntity.getIdSystemTable().longValue());
                entry.setStatement(interactionModelQuestionEntity.getDes());
            }

            // An item whose table is neither document nor question is still added, with none of
            // its fields set.
            documentAndQuestionEntities.add(entry);
        }

        // Consecutive entries with the same statement are merged, joining their responses with " / "
        List<DocumentAndQuestionEntity> mergedEntries = new ArrayList<>();
        // The empty string doubles as the no-previous-entry marker, so an entry whose statement is
        // "" is never merged into and the entry after it always starts a new one.
        String previousStatement = "";

        for(int i = 0; i < documentAndQuestionEntities.size(); i++) {

            if(!previousStatement.equals("")) {
                if(previousStatement.equals(documentAndQuestionEntities.get(i).getStatement())) {

                    // Example: statements Q1, Q1, D1, Q1 with responses a, b, f, c give Q1 "a /
                    // b", D1 "f", Q1 "c"; the first entry of each run is changed in place, so the
                    // same object in documentAndQuestionEntities changes too.
                    String mergedResponse = mergedEntries.get(mergedEntries.size()-1).getResponse();
                    String currentResponse = documentAndQuestionEntities.get(i).getResponse();
                    String response = mergedResponse + " / " + currentResponse;

                    mergedEntries.get(mergedEntries.size()-1).setResponse(response);
                } else {
                    mergedEntries.add(documentAndQuestionEntities.get(i));
                }
                previousStatement = documentAndQuestionEntities.get(i).getStatement();
            } else {
                previousStatement = documentAndQuestionEntities.get(i).getStatement();
                mergedEntries.add(documentAndQuestionEntities.get(i));
            }
        }

        return mergedEntries;
    }

    @Override
    public Observable<List<DocumentAndQuestionEntity>> getDocumentAndQuestionByIdInteractionToSyncAsync(Integer idInteraction) {
        // Wraps getDocumentAndQuestionByIdInteraction unchanged; no status filter is applied
        // despite ToSync in the name.
        return RxUtils.makeObservable(() -> {
            return getDocumentAndQuestionByIdInteraction(idInteraction);
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * Shared loader for the filtered reads above: parses every matching row in cursor order,
     * closes the cursor, and returns an empty list for a null cursor or no rows.
     */
    private List<InteractionItemEntity> getInteractionItems(String where, String[] whereArgs) {

        List<InteractionItemEntity> listInteractionItems = new ArrayList<>();
        String[] columns = InteractionItemTable.COLUMNS;

        Cursor cursor = super.query("InteractionItem", columns, where, whereArgs);

        if(cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                InteractionItemEntity entity = InteractionItemEntityParser.Companion.fromCursor(cursor);

                listInteractionItems.add(entity);
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        return listInteractionItems;
    }
}
