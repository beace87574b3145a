/*
 * Contract for the settings screen's presenter, adding nothing to Presenter.
 */
package com.telretor.foxinteraction.presenters.settings;

import com.telretor.foxinteraction.system.mvp.Presenter;

public interface SettingsPresenter extends Presenter {
}
