/*
 * Contract for interaction items, the rows that tie a local interaction to a document or a
 * question response. It covers status updates, lookups by interaction or by register and system
 * table, and insertion. It also covers deletion by document, by item id or by whole interactions,
 * selection of items waiting to be sent, and building the statement and response pairs shown for
 * an interaction. Every operation comes as a blocking method paired with an Observable version.
 */
package com.telretor.foxinteraction.models.interactionitem;

import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.entities.system.documentandquestion.DocumentAndQuestionEntity;
import com.telretor.foxinteraction.entities.system.interactionitem.InteractionItemEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface InteractionItemModel extends Model {
    /**
     * Sets one status on all items of an interaction; status 1 is what the to-sync queries select.
     */
    Integer updateStatusByIdInteraction (int idInteraction, int idStatus);
    Observable<Integer> updateStatusByIdInteractionAsync (int idInteraction, int idStatus);

    List<InteractionItemEntity> getInteractionItemsByIdInteraction (int idInteraction);
    Observable<List<InteractionItemEntity>> getInteractionItemsByIdInteractionAsync (int idInteraction);

    InteractionItemEntity getInteractionItemByIdRegisterAndIdSystemTable (int idRegister, int idSystemTable);
    Observable<InteractionItemEntity> getInteractionItemByIdRegisterAndIdSystemTableAsync (int idRegister, int idSystemTable);

    Observable<Long> setInteractionItemAsync (InteractionItemEntity interactionItemEntity);
    Long setInteractionItem (InteractionItemEntity interactionItemEntity);

    Observable<Integer> deleteInteractionItemByDocumentAsync (DocumentEntity documentEntity);
    Integer deleteInteractionItemByDocument (DocumentEntity  documentEntity);

    List<InteractionItemEntity> getInteractionItemsToSync();
    Observable<List<InteractionItemEntity>> getInteractionItemsToSyncAsync();
    List<InteractionItemEntity> getInteractionItemsByIdInteractionToSync(int idInteraction);
    Observable<List<InteractionItemEntity>> getInteractionItemsByIdInteractionToSyncAsync(int idInteraction);

    Integer delAllInteractionItemByIdInteraction(List<Integer> listIdInteraction);
    /**
     * The Observable delete takes a single interaction id, while its blocking twin takes a list.
     */
    Observable<Integer> delAllInteractionItemByIdInteractionAsync(int idInteraction);

    Integer delete (int idInteractionItemLocal);
    Observable<Integer> deleteAsync (int idInteractionItemLocal);

    List<DocumentAndQuestionEntity> getDocumentAndQuestionByIdInteraction (Integer idInteraction);
    Observable<List<DocumentAndQuestionEntity>> getDocumentAndQuestionByIdInteractionToSyncAsync (Integer idInteraction);
}
