package com.telretor.foxinteraction.system.mvp;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of presenters by their interface, so a recreated screen can reuse its
 * presenter. Nothing removes them.
 */
public final class PresenterHolder {

    private static final PresenterHolder INSTANCE = new PresenterHolder();

    /**
     * Keyed by the class given to putPresenter. getPresenter casts with Class.cast, so a presenter
     * put under a class it does not implement throws ClassCastException on lookup.
     */
    private final Map<Class<?>, Presenter> presenters = new HashMap<>();

    private PresenterHolder() {
    }

    public static PresenterHolder getInstance() {
        return INSTANCE;
    }

    /** The presenter held for the class, or null. */
    public synchronized <T extends Presenter> T getPresenter(Class<T> presenterClass) {
        return presenterClass.cast(presenters.get(presenterClass));
    }

    public synchronized void putPresenter(Class<?> presenterClass, Presenter presenter) {
        presenters.put(presenterClass, presenter);
    }
}
