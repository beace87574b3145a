/*
 * Contract for a hidden settings screen: mailing a database export with user names, checking and
 * requesting permissions, and reading, comparing and saving a stored URL.
 */
package com.telretor.foxinteraction.presenters.settingshidden;

import com.telretor.foxinteraction.system.mvp.Presenter;

import java.util.ArrayList;

public interface SettingsHiddenPresenter extends Presenter {
    void sendEmail(String dbName);
    String getNames();
    void requestPermission(ArrayList<String> permissions, int requestCode);
    boolean isPermissionGranted(ArrayList<String> permissions);
    boolean hasChanges(String gestorfoxUrl);
    boolean setChanges(String gestorfoxUrl);
    String getGestorfoxUrl();
}
