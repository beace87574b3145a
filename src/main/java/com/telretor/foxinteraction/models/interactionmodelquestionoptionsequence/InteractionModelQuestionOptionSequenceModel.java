/*
 * Declares read lookups over option sequences. Lists cover all sequences of one question or of one
 * interaction model. Single-sequence lookups work by option id, by a weight sum within a question,
 * or by an origin flow order within an interaction model. Most lookups have an Observable twin,
 * but the origin lookup is blocking only.
 */
package com.telretor.foxinteraction.models.interactionmodelquestionoptionsequence;

import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface InteractionModelQuestionOptionSequenceModel extends Model {

    Observable<List<InteractionModelQuestionOptionSequenceEntity>> getInteractionModelQuestionOptionSequenceByIdQuestionAsync(Integer idInteractionModelQuestion);

    List<InteractionModelQuestionOptionSequenceEntity> getInteractionModelQuestionOptionSequenceByIdQuestion(Integer idInteractionModelQuestion);

    Observable<InteractionModelQuestionOptionSequenceEntity> getNextSequenceByOptionAsync(Integer idInteractionModelQuestionOption);

    InteractionModelQuestionOptionSequenceEntity getNextSequenceByOption(Integer idInteractionModelQuestionOption);

    Observable<InteractionModelQuestionOptionSequenceEntity> getNextSequenceBySumWeightSequenceAsync(Integer sumWeightSequence, int idInteractionModelQuestion);

    /**
     * Both keys must match. The question id is a primitive int, so unlike the weight sum it cannot
     * be null.
     */
    InteractionModelQuestionOptionSequenceEntity getNextSequenceBySumWeightSequence(Integer sumWeightSequence, int idInteractionModelQuestion);

    Observable<List<InteractionModelQuestionOptionSequenceEntity>> getAllSequencesByInteractionModelAsync(Integer idInteractionModel);

    List<InteractionModelQuestionOptionSequenceEntity> getAllSequencesByInteractionModel(Integer idInteractionModel);

    /**
     * No async variant is declared, so callers wanting background work must schedule this call
     * themselves.
     */
    InteractionModelQuestionOptionSequenceEntity getNextSequenceByOrigin(int flowOrigin, Integer idInteractionModel);

}
