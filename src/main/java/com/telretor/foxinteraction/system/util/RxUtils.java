package com.telretor.foxinteraction.system.util;

import java.util.concurrent.Callable;

import rx.Observable;

public class RxUtils {

    /**
     * Runs func on each subscription, emits its result (null included) and completes; a thrown
     * exception goes to onError. No scheduler is chosen: callers set their own subscribeOn.
     */
    public static <T> Observable<T> makeObservable(Callable<T> func) {
        // Nothing runs until subscription, and each subscriber runs func again.
        return Observable.fromCallable(func);
    }
}
