/*
 * Callbacks for the login screen: login result, user name, version label, errors, a hidden menu
 * popup and a loading dialog.
 */
package com.telretor.foxinteraction.ui.views;

import com.telretor.foxinteraction.system.mvp.View;

public interface LoginView extends View {
    void onLoginSuccess();
    void onLoadUser(String userName);
    void onLoadVersion(String versionName);
    void onError(String message);
    void openHiddenMenuPopup();
    void onOpenHiddenMenuSuccess();
    void showLoadingDialog(String title, String message);
    void hideLoadingDialog();
}
