/*
 * Callbacks for a screen showing a term document with its title and notes.
 */
package com.telretor.foxinteraction.ui.views;

import android.content.Context;
import android.os.Bundle;

import com.telretor.foxinteraction.entities.system.interactionmodeldocument.InteractionModelDocumentEntity;
import com.telretor.foxinteraction.system.mvp.View;

public interface TermView extends View {
    void setTitle(String title);
    void setObs(String obs);
    Bundle getArguments();
    Context getContext();
    void setTerm(InteractionModelDocumentEntity interactionModelDocument, String term);
    void textToSpeak();
    /**
     * Both this and onLoadDocument pass a file path rather than a document entity.
     */
    void onItemSaved(String filePath);
    void onLoadDocument(String filePath);
}
