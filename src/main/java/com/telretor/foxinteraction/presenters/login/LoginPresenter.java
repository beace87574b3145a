package com.telretor.foxinteraction.presenters.login;

import com.telretor.foxinteraction.system.mvp.Presenter;

/**
 * Contract of the login screen; every call answers through LoginView callbacks rather than a
 * return value.
 */
public interface LoginPresenter extends Presenter {

    /**
     * Authenticates online against the web service, or offline against the local user table;
     * answers with onLoginSuccess or onError.
     */
    void login(String email, String password);

    /**
     * Answers with onOpenHiddenMenuSuccess when the admin password matches, otherwise onError.
     */
    void verifySettingsPermission(String password);
}
