/*
 * Contract for the presenter behind the video document screen: it loads the stored document, saves
 * a new or replaced video file with its observation text, deletes it, builds the storage folder
 * and finds the next question sequence.
 */
package com.telretor.foxinteraction.presenters.video;

import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.system.mvp.Presenter;
import com.telretor.foxinteraction.ui.views.VideoView;

import java.io.File;

public interface VideoPresenter extends Presenter {

    void setView(VideoView view);
    void loadDocument();
    void setFileLoaded(boolean fileLoaded);
    boolean fileLoaded();
    /**
     * Returns whether the document, and for a new document also its interaction item, was stored.
     */
    boolean setDocument(String obsInput, File file);
    InteractionModelQuestionOptionSequenceEntity getNextSequence();
    void compressVideo(File video);
    String createPath();
    boolean deleteDocument();

}
