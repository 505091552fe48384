package app.common;

import f.a.d_2;
import f.a.w.a;

/**
 * Simple and lightweight message bus.
 */

public class EventBus {
    /**
     * Created only when SingletonHolder is first touched, and Java class initialization guarantees
     * the constructor runs once even under concurrent first calls.
     */
    public final a<Object> subject;

    // Private constructor to prevent instantiation
    private EventBus() {
        this.subject = f.a.w.b.A().y();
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
        subject.c(event);
    }

    public <T> d_2<T> observe(Class<T> eventType) {
        return subject.o(eventType);
    }
}
