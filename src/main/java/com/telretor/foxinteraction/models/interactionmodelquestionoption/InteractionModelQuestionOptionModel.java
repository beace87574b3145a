/*
 * Declares the read contract for options of a question: the visible options of one question as a
 * list, or a single option by its own id, each offered as a blocking call and as an rx Observable
 * that wraps it.
 */
package com.telretor.foxinteraction.models.interactionmodelquestionoption;

import com.telretor.foxinteraction.entities.system.interactionmodelquestionoption.InteractionModelQuestionOptionEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface InteractionModelQuestionOptionModel extends Model {

    Observable<List<InteractionModelQuestionOptionEntity>> getInteractionModelQuestionOptionByIdQuestionAsync(Integer idInteractionModelQuestion);

    List<InteractionModelQuestionOptionEntity> getInteractionModelQuestionOptionByIdQuestion(Integer idInteractionModelQuestion);

    Observable<InteractionModelQuestionOptionEntity> getInteractionModelQuestionOptionByIdAsync(Integer idInteractionModelQuestionOption);

    InteractionModelQuestionOptionEntity getInteractionModelQuestionOptionById(Integer idInteractionModelQuestionOption);



}
