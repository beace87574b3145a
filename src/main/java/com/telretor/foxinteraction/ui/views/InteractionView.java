/*
 * Callbacks for the screen that runs an interaction: it receives the header, toolbar title and
 * icon, the list of step fragments, progress updates, location changes, errors and lifecycle
 * events for start, pause, finish and abort.
 */
package com.telretor.foxinteraction.ui.views;

import android.graphics.drawable.Drawable;
import android.location.Location;

import com.telretor.foxinteraction.entities.callbacks.OnDoneListener;
import com.telretor.foxinteraction.system.mvp.View;
import com.telretor.foxinteraction.ui.fragments.bases.BaseInteraction;

import java.util.List;

public interface InteractionView extends View {
    void onError(String msg);
    /**
     * Variant that also hands over an OnDoneListener for the screen to use with the error.
     */
    void onError(String msg, OnDoneListener onDone);
    void onLoadHeader(String headerName);
    void finish();
    void onLoadToolbarTitle(String title);
    void onLoadToolbarIcon(Drawable drawable, String iconPath);
    void onLoadFragments(List<BaseInteraction> baseInteractionFragments);
    void updateProgressBar(int position);
    /**
     * Overload that also supplies the maximum alongside the position.
     */
    void updateProgressBar(int position, int maxSize);
    void onLocationChanged(Location location);
    void onPauseInteraction();
    /**
     * The flags say whether to suggest another interaction and whether to suggest syncing now.
     */
    void onFinishInteraction(boolean suggestAdditional, boolean suggestSync);
    void onAbortInteraction();
    void onStartedInteraction();
}
