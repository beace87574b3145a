/*
 * Contract for the presenter behind a photo document screen. It tracks a file-loaded flag, builds
 * the storage folder path, loads, saves and deletes the document record, compresses the image file
 * and finds the next question sequence.
 */
package com.telretor.foxinteraction.presenters.photo;

import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.entities.system.interactionmodelquestionoptionsequence.InteractionModelQuestionOptionSequenceEntity;
import com.telretor.foxinteraction.system.mvp.Presenter;
import com.telretor.foxinteraction.ui.views.PhotoView;

import java.io.File;

public interface PhotoPresenter extends Presenter
{
    boolean fileLoaded();

    void setFileLoaded(boolean fileLoaded);

    InteractionModelDocumentEntity getInteractionModelDocumentEntity();

    /**
     * Metodo para crear la ruta donde se guardara la imagen
     */
    String createPath();

    boolean setDocument(String obs, File file);

    void loadDocument();

    /**
     * Typed overload alongside the setView(Object) inherited from Presenter.
     */
    void setView(PhotoView photoView);

    boolean deleteDocument();

    void compressImage(File file);

    InteractionModelQuestionOptionSequenceEntity getNextSequence();

}
