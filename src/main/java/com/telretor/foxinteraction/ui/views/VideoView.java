/*
 * Callbacks for a screen showing a video document with its title and notes, where the video can be
 * given as a String or as a URI.
 */
package com.telretor.foxinteraction.ui.views;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.system.mvp.View;

public interface VideoView extends View {
    void setTitle(String title);

    void setObs(String obs);

    void setVideo(String video);

    void setVideo(Uri video);

    void onLoadDocument(DocumentEntity document);

    Bundle getArguments();

    Context getContext();

    void textToSpeak();
}
