/*
 * Stand-in for AndroidEventBus (org.simple.eventbus): the one process-wide bus and its register
 * call. Registered subscribers are kept; nothing in the app posts to this bus.
 */
package org.simple.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }
}
