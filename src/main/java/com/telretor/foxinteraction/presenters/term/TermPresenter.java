/*
 * Declares what the term screen's presenter offers: saving a signature image, a loaded-file flag,
 * the filled template, storing a document path and finding the next step in the question sequence.
 */
package com.telretor.foxinteraction.presenters.term;

import android.graphics.Bitmap;

import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.system.mvp.Presenter;

public interface TermPresenter extends Presenter{
    @Override
    void destroy();
    void saveSignature(Bitmap bitmap);
    void setFileLoaded(boolean fileLoaded);
    InteractionModelDocumentEntity getInteractionModelDocumentEntity();
    boolean fileLoaded();
    boolean setDocument(String filePath);
    InteractionModelQuestionOptionSequenceEntity getNextSequence();
}
