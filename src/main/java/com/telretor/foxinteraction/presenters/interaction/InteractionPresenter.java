/*
 * Contract for the presenter of a single interaction screen: reading the current interaction, its
 * models and its document and question list, moving it through start, pause, finish or abort,
 * asking for the location provider, and giving the current location.
 */
package com.telretor.foxinteraction.presenters.interaction;

import android.location.Location;

import com.telretor.foxinteraction.entities.system.documentandquestion.DocumentAndQuestionEntity;
import com.telretor.foxinteraction.entities.system.interaction.InteractionEntity;
import com.telretor.foxinteraction.entities.system.interactionmodel.InteractionModelEntity;
import com.telretor.foxinteraction.system.mvp.Presenter;

import java.util.List;

public interface InteractionPresenter extends Presenter {

    InteractionEntity getInteraction();

    List<InteractionModelEntity> getInteractionModels();

    List<DocumentAndQuestionEntity> getDocumentAndQuestion();

    void finishInteraction();

    void pauseInteraction();

    void startedInteraction();

    void abortInteraction();

    void requestProviderEnable();

    Location getLocation();

}
