/*
 * Hidden settings screen callback, given a message when a state finishes.
 */
package com.telretor.foxinteraction.ui.views;

import com.telretor.foxinteraction.system.mvp.View;

public interface SettingsHiddenView extends View {
    void onStateFinished(String message);
}
