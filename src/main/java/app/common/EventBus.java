package app.common;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Simple and lightweight message bus.
 */

public class EventBus {
    /**
     * Created only when SingletonHolder is first touched, and Java class initialization guarantees
     * the constructor runs once even under concurrent first calls.
     */
    public final Subject<Object> subject;

    // Private constructor to prevent instantiation
    private EventBus() {
        this.subject = PublishSubject.create().toSerialized();
    }

    // Static inner class for the singleton instance
    public static class SingletonHolder {
        public static final EventBus INSTANCE = new EventBus();

        public static EventBus getInstance() {
            return INSTANCE;
        }
    }

    public static EventBus getInstance() {
        return SingletonHolder.getInstance();
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return subject.ofType(eventType);
    }
}
