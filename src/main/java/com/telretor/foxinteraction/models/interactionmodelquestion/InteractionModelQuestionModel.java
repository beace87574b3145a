/*
 * Declares the read contract for questions of an interaction model. Each lookup is offered both as
 * a blocking call and as an rx Observable twin: by the owning interaction model id, which returns
 * a list, or by one question's id, which returns a single entity.
 */
package com.telretor.foxinteraction.models.interactionmodelquestion;

import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity;
import com.telretor.foxinteraction.system.mvp.Model;

import java.util.List;

import rx.Observable;

public interface InteractionModelQuestionModel extends Model {

    Observable<List<InteractionModelQuestionEntity>> getInteractionModelQuestionByIdInteractionModelAsync(Integer idInteractionModel);

    List<InteractionModelQuestionEntity> getInteractionModelQuestionByIdInteractionModel(Integer idInteractionModel);

    /**
     * The value is matched against the question's own id.
     */
    Observable<InteractionModelQuestionEntity> getInteractionModelQuestionByIdAsync(Integer idInteractionModelQuestion);

    InteractionModelQuestionEntity getInteractionModelQuestionById(Integer idInteractionModelQuestion);

}
