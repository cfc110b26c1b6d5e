/*
 * Stand-in for the org.simple.eventbus library: the one process-wide bus and its register call.
 * Nothing in the app posts to this bus, so registering keeps nothing.
 */
package org.simple.eventbus;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
    }
}
