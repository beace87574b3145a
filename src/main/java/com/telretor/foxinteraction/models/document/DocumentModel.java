/*
 * Declares the document operations: inserting, updating and deleting a document entity, deleting
 * by a bare id, looking up by id, and listing the documents tied to one interaction and one
 * interaction model document. Every blocking method has an Observable counterpart that returns the
 * same type.
 */
package com.telretor.foxinteraction.models.document;

import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface DocumentModel extends Model {
    Integer setDocument(DocumentEntity documentEntity);
    Observable<Integer> setDocumentAsync(DocumentEntity documentEntity);
    Integer deleteDocument(DocumentEntity documentEntity);
    Observable<Integer> deleteDocumentAsync(DocumentEntity documentEntity);
    Integer updDocument(DocumentEntity documentEntity);
    Observable<Integer> updDocumentAsync(DocumentEntity documentEntity);
    DocumentEntity getDocumentById(Integer idDocument);
    Observable<DocumentEntity> getDocumentByIdAsync(Integer idDocument);
    /**
     * Takes a primitive id, unlike deleteDocument, which reads the id from a whole entity.
     */
    Integer delete(int idDocument);
    Observable<Integer> deleteAsync(int idDocument);
    Observable<List<DocumentEntity>> getDocumentByIdInteractionAndIdInteractionModelDocumentAsync(Integer idInteraction, Integer idInteractionModelDocument);
    List<DocumentEntity> getDocumentByIdInteractionAndIdInteractionModelDocument(Integer idInteraction, Integer idInteractionModelDocument);
}
