/*
 * Contract for a question screen's presenter. It exposes the interaction and question being shown,
 * saves one or several responses, clears saved responses, and finds the next sequence from a
 * chosen option, a summed weight or an origin sequence. These sit alongside the create, destroy
 * and setView methods the implementation overrides.
 */
package com.telretor.foxinteraction.presenters.question;

import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interactionitemresponse.InteractionItemResponseEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.system.mvp.Presenter;

import java.util.List;

public interface QuestionPresenter extends Presenter {

    InteractionEntity getInteractionEntity();

    InteractionModelQuestionEntity getInteractionModelQuestionEntity();

    boolean setResponse(List<InteractionItemResponseEntity> interactionItemResponseEntityList);

    boolean setResponse(InteractionItemResponseEntity interactionItemResponseEntity);

    InteractionModelQuestionOptionSequenceEntity getSequenceByQuestionOption(int idQuestionOption);

    InteractionModelQuestionOptionSequenceEntity getSequenceBySumWeight(int weight);

    InteractionModelQuestionOptionSequenceEntity getSequenceByOrigin(int idOriginSequence);

    void delResponses();
}
