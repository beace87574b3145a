/*
 * Callbacks for a screen that shows an audio document, taking its title, notes and loaded
 * document.
 */
package com.telretor.foxinteraction.ui.views;

import android.content.Context;
import android.os.Bundle;

import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.system.mvp.View;

public interface AudioView extends View {
    void setTitle(String title);

    void setObs(String obs);

    void setAudio();

    void onLoadDocument(DocumentEntity document);

    /**
     * Exposes the screen's argument bundle to whoever holds this interface.
     */
    Bundle getArguments();

    Context getContext();

    void textToSpeak();
}
