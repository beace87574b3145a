/*
 * Stores and reads documents in the local Document table by passing table names, clauses and
 * ContentValues to the inherited query, insert, update and delete helpers, with the parser
 * converting between rows and entities. Update and both deletes match on id_documento, and the
 * listing query joins InteractionItem to find the documents linked to an interaction. Each Async
 * method wraps its blocking twin in an Observable subscribed either on a new thread or on the
 * computation scheduler, and the choice differs from method to method.
 */
package com.telretor.foxinteraction.models.document;

import android.content.Context;
import android.database.Cursor;

import com.telretor.foxinteraction.database.tables.DocumentTable;
import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.entities.system.document.DocumentEntityParser;
import com.telretor.foxinteraction.service.firebase.FirebaseConsts;
import com.telretor.foxinteraction.system.mvp.ModelAbstract;
import com.telretor.foxinteraction.system.util.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

public class DocumentModelImpl extends ModelAbstract implements DocumentModel {
    private Context context;
    private static final String TAG = DocumentModelImpl.class.getSimpleName();

    public DocumentModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getLastError() {
        return this.lastError;
    }

    @Override
    public Exception getLastException() {
        return lastException;
    }

    @Override
    public DocumentEntity getDocumentById(Integer idDocument) {
        // Only the first row is parsed, and null is returned when the id has no row. The cursor is
        // closed either way.
        Cursor cursor = super.query("Document",
                DocumentTable.COLUMNS,
                "id_documento = ?",
                new String[]{String.valueOf(idDocument)});

        DocumentEntity documentEntity = null;

        if (cursor != null && cursor.moveToFirst()) {
            documentEntity = DocumentEntityParser.Companion.fromCursor(cursor);
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return documentEntity;
    }

    @Override
    public Observable<DocumentEntity> getDocumentByIdAsync(Integer idDocument) {
        return RxUtils
                .makeObservable(() -> getDocumentById(idDocument))
                .subscribeOn(Schedulers.newThread());
    }

    @Override
    public Observable<List<DocumentEntity>> getDocumentByIdInteractionAndIdInteractionModelDocumentAsync(Integer idInteraction, Integer idInteractionModelDocument) {
        // Subscribed on the computation scheduler, unlike the by-id lookup, which uses a new
        // thread.
        return RxUtils.makeObservable(() -> getDocumentByIdInteractionAndIdInteractionModelDocument(idInteraction, idInteractionModelDocument)).subscribeOn(Schedulers.computation());
    }

    @Override
    public List<DocumentEntity> getDocumentByIdInteractionAndIdInteractionModelDocument(Integer idInteraction, Integer idInteractionModelDocument) {
        List<DocumentEntity> docs = new ArrayList<>();
        // Although written as a LEFT JOIN, the WHERE conditions on InteractionItem drop documents
        // that have no matching item. Only documents linked to the interaction through an item
        // whose id_tabela_sistema equals the document table constant are returned. The arguments
        // follow the placeholder order: for a model document id of 5 and an interaction id of 12,
        // they bind as "5", then "12", then the constant.
        Cursor cursor = super.query(
                "Document LEFT JOIN InteractionItem ON (InteractionItem.id_registro = Document.id_documento)",
                new String[]{"Document.*"},

                "Document.id_interacao_modelo_documento = ?" +
                        " AND InteractionItem.id_interacao_local = ?" +
                        " AND InteractionItem.id_tabela_sistema = ?",
                new String[]{
                        String.valueOf(idInteractionModelDocument),
                        String.valueOf(idInteraction),
                        String.valueOf(FirebaseConsts.ID_SYSTEM_TABLE_DOCUMENT)
                });

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                docs.add(DocumentEntityParser.Companion.fromCursor(cursor));
                cursor.moveToNext();
            }
        }
        // Closed after the loop whether or not any row was read.
        if (cursor != null) {
            cursor.close();
        }
        return docs;
    }

    @Override
    public Observable<Integer> setDocumentAsync(DocumentEntity documentEntity) {
        return RxUtils.makeObservable(() -> setDocument(documentEntity)).subscribeOn(Schedulers.computation());
    }

    @Override
    public Integer setDocument(DocumentEntity documentEntity) {
        // The number returned by the insert helper is narrowed to int with intValue.
        return super.insert("Document", DocumentEntityParser.Companion.toContentValues(documentEntity)).intValue();
    }

    @Override
    public Observable<Integer> deleteDocumentAsync(DocumentEntity documentEntity) {
        return RxUtils.makeObservable(() -> deleteDocument(documentEntity)).subscribeOn(Schedulers.computation());
    }

    @Override
    public Integer deleteDocument(DocumentEntity documentEntity) {

        // Only the entity's id is used, and its other fields play no part in the match.
        return super.delete("Document",
                "id_documento = ?",
                new String[]{String.valueOf(documentEntity.getIdDocument())});
    }

    @Override
    public Observable<Integer> updDocumentAsync(DocumentEntity documentEntity) {
        return RxUtils.makeObservable(() -> updDocument(documentEntity)).subscribeOn(Schedulers.newThread());
    }

    @Override
    public Integer updDocument(DocumentEntity documentEntity) {

        // Every field from the parser's ContentValues is written to the row whose id_documento
        // equals the entity's id, and the helper's Integer result is returned.
        String whereClause = "id_documento = ?";
        String[] whereArgs = new String[]{
                String.valueOf(documentEntity.getIdDocument()),
        };


        return super.update("Document",
                DocumentEntityParser.Companion.toContentValues(documentEntity),
                whereClause,
                whereArgs);
    }

    @Override
    public Integer delete(int idDocument) {
        // this.delete with three arguments resolves to the inherited helper, not to this
        // one-argument overload, so the call does not recurse.
        return this.delete("Document", "id_documento = ?", new String[]{String.valueOf(idDocument)});
    }

    @Override
    public Observable<Integer> deleteAsync(int idDocument) {
        return RxUtils
                .makeObservable(() -> delete(idDocument))
                .subscribeOn(Schedulers.newThread());
    }
}
