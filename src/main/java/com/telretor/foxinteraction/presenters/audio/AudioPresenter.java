/*
 * Contract for a presenter that manages the single document file attached to one interaction
 * document step: building its folder path, storing, loading or deleting it, tracking whether a
 * file is loaded, and finding the next question sequence.
 */
package com.telretor.foxinteraction.presenters.audio;

import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.system.mvp.Presenter;
import com.telretor.foxinteraction.ui.views.AudioView;

import java.io.File;

public interface AudioPresenter extends Presenter {

    String createPath();

    boolean deleteDocument();

    void setFileLoaded(boolean fileLoaded);

    boolean fileLoaded();

    void loadDocument();

    void setView(AudioView audioView);

    boolean setDocument(String observation, File document);

    InteractionModelQuestionOptionSequenceEntity getNextSequence();

    void compressAudio(final File file);
}
