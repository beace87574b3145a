/*
 * Declares the interaction data operations. These list interactions (all of them, by a main
 * identifier string, or only accomplished ones), and insert, update or delete single interactions.
 * They also run bulk deletes by an Android status value, by origin web and by
 * deleteOldInteractions, map a local id to a remote id, and build lists joined with model or
 * question-and-response data. Most blocking methods have an Observable twin with the same result
 * type.
 */
package com.telretor.foxinteraction.models.interaction;

import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interactionwithmodel.InteractionWithModelEntity;
import com.telretor.foxinteraction.entities.system.questionwithresponse.QuestionWithResponseEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface InteractionModel extends Model {
    Observable<List<InteractionEntity>> getInteractionsAsync();
    List<InteractionEntity> getInteractions();
    Observable<List<InteractionEntity>> getInteractionsByMainIndentifierValueAsync(String mainIdentifierValues);
    List<InteractionEntity> getInteractionsByMainIndentifierValue(String mainIdentifierValues);
    Observable<List<InteractionEntity>> getAccomplishedInteractionsAsync();
    List<InteractionEntity> getAccomplishedInteractions();
    /**
     * Unlike its neighbours, this method has no Observable counterpart.
     */
    List<InteractionEntity> getAccomplishedInteractionsSynchronizing();
    Observable<Long> setInteractionAsync(InteractionEntity interactionEntity);
    /**
     * Returns a Long, while update and delete return Integer.
     */
    Long setInteraction(InteractionEntity interactionEntity);
    Observable<Integer> deleteAsync(InteractionEntity interactionEntity);
    Integer delete(InteractionEntity interactionEntity);
    Observable<Integer> updateAsync(InteractionEntity interactionEntity);
    Integer update(InteractionEntity interactionEntity);
    /**
     * Takes the local id as a Long here, whereas the remote-id lookup and the id-based delete take
     * it as an int.
     */
    InteractionEntity getInteractionById(Long idInteractionLocal);
    Observable<InteractionEntity> getInteractionByIdAsync(Long idInteractionLocal);
    Observable<Integer> getIdInteractionRemoteByLocalAsync(int idInteractionLocal);
    Integer getIdInteractionRemoteByLocal(int idInteractionLocal);
    Integer deleteInteractionsByStatAndroid(int statAndroid);
    Observable<Integer> deleteInteractionsByStatAndroidAsync(int statAndroid);
    Integer delete(int idInteractionLocal);
    Observable<Integer> deleteAsync(int idInteractionLocal);
    Integer deleteInteractionsOriginWeb();
    Observable<Integer> deleteInteractionsOriginWebAsync();
    Integer deleteOldInteractions();
    Observable<Integer> deleteOldInteractionsAsync();
    Observable<List<InteractionWithModelEntity>> getInteractionsWithModelAvailableToInteractBySearchAsync(String search);
    /**
     * Takes a search string, while the overload below takes none.
     */
    List<InteractionWithModelEntity> getInteractionsWithModelAvailableToInteractBySearch(String search);
    Observable<List<InteractionWithModelEntity>> getInteractionsWithModelAvailableToInteractAsync();
    List<InteractionWithModelEntity> getInteractionsWithModelAvailableToInteract();
    /**
     * Takes an int interaction id, not the Long used by getInteractionById.
     */
    List<QuestionWithResponseEntity> getAllQuestionWithResponseByIdInteraction(int idInteraction);
    Observable<List<QuestionWithResponseEntity>> getAllQuestionWithResponseByIdInteractionAsync(int idInteraction);
}
