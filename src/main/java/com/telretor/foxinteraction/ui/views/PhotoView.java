/*
 * Callbacks for a screen showing a photo document with its title and notes, where the photo can
 * arrive either as a file or as a URI.
 */
package com.telretor.foxinteraction.ui.views;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.telretor.foxinteraction.entities.system.document.DocumentEntity;
import com.telretor.foxinteraction.system.mvp.View;

import java.io.File;

public interface PhotoView extends View {
    void setTitle(String title);

    void setObs(String obs);

    void setPhoto(File photo);

    void setPhoto(Uri photo);

    void onLoadDocument(DocumentEntity document);

    Bundle getArguments();

    Context getContext();

    void textToSpeak();
}
