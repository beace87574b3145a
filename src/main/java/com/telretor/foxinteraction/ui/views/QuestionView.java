/*
 * Callbacks for a screen showing one interaction question: it exposes its argument bundle and
 * receives the question entity and a list of item responses.
 */
package com.telretor.foxinteraction.ui.views;

import android.os.Bundle;

import com.telretor.foxinteraction.entities.system.interactionitemresponse.InteractionItemResponseEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestion.InteractionModelQuestionEntity;
import com.telretor.foxinteraction.system.mvp.View;

import java.util.List;

public interface QuestionView extends View {
    Bundle getArguments();
    void onQuestionLoaded(InteractionModelQuestionEntity question);
    void onResponseLoaded(List<InteractionItemResponseEntity> responses);
}
