/*
 * Contract for the home screen's presenter: loading and searching interactions, turning the
 * session flag on and off, reading the session user's id and name, enabling the location provider,
 * and marking an interaction returned.
 */
package com.telretor.foxinteraction.presenters.home;

import com.telretor.foxinteraction.system.mvp.Presenter;

public interface HomePresenter extends Presenter {

    void loadInteractions();

    void requestProviderEnable();

    void activeSession();

    void disableSession();

    void loadInteractionById(Long interId);

    void loadUserName(Integer idUser);

    void setDevolution(Integer idInter);

    void loadInteractionsBySearch(String query);

    Integer getIdUserSession();
}
