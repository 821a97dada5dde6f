package com.peldatia.util;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus: post hands an event to every current observer of its type.
 */
public class RxBus {
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return subject.ofType(eventType);
    }
}
