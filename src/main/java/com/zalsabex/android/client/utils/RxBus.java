/*
 * Gives one process-wide event stream: send pushes into a serialized PublishSubject, so calls from
 * several threads are delivered one at a time, and toObserverable returns that same subject.
 */
package com.zalsabex.android.client.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 基于 RxJava 的事件总线 (单例). Hot stream: subscribers only get events sent after they subscribe.
 */
public class RxBus {

    private static volatile RxBus sInstance;

    private final Subject<Object, Object> mBus;

    private RxBus() {
        mBus = new SerializedSubject<>(PublishSubject.create());
    }

    public static RxBus getInstance() {
        // The volatile field and the second check inside the lock keep racing threads to a single
        // instance.
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    public void send(Object event) {
        mBus.onNext(event);
    }

    public Observable<Object> toObserverable() {
        return mBus;
    }
}
