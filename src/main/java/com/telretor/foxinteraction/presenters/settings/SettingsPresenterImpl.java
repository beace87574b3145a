/*
 * Settings presenter that only holds its view and context: create and destroy do nothing, and
 * setView swaps the view, casting it to SettingsView.
 */
package com.telretor.foxinteraction.presenters.settings;

import android.content.Context;

import com.telretor.foxinteraction.ui.views.SettingsView;

public class SettingsPresenterImpl implements SettingsPresenter {

    private SettingsView view;
    private Context context;

    public SettingsPresenterImpl(SettingsView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void setView(Object view) {
        this.view = (SettingsView) view;
    }

    @Override
    public void create() {

    }

    @Override
    public void destroy() {

    }

}
