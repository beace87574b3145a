package com.telretor.foxinteraction.system.mvp;

/**
 * Lifecycle contract for presenters; setView takes an untyped view.
 */
public interface Presenter {

    void create();

    void destroy();

    void setView(Object view);
}
