package com.belvinia.mifengapp.mifeng.ui;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handlers are keyed by the event's exact class. Each class keeps its handlers in registration
 * order.
 */
public class EventBus {

    protected Map<Class<?>, Set<EventHandler<?>>> listeners = new HashMap<>();

    /**
     * The same handler instance is only kept once per class.
     */
    public <T> void register(Class<T> e, EventHandler<T> handler) {
        Set<EventHandler<?>> set = listeners.get(e);
        if (set == null) {
            set = Collections.synchronizedSet(new LinkedHashSet<EventHandler<?>>());
            listeners.put(e, set);
        }
        set.add(handler);
    }

    /**
     * Removes by identity, not equals(). Unknown classes or handlers are ignored.
     */
    public <T> void unregister(Class<T> e, EventHandler<T> handler) {
        Set<EventHandler<?>> set = listeners.get(e);
        if (set != null) {
            synchronized (set) {
                Iterator<EventHandler<?>> iterator = set.iterator();
                while (iterator.hasNext()) {
                    EventHandler<?> h = iterator.next();
                    if (h == handler) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only handlers for e's own class run; handlers registered for supertypes do not. Handlers
     * run from a copy of the set taken at the start, so a handler that calls register or
     * unregister for this class affects later posts only.
     */
    public void post(Object e) {
        Set<EventHandler<?>> set = listeners.get(e.getClass());
        if (set != null) {
            EventHandler<?>[] snapshot;
            synchronized (set) {
                snapshot = set.toArray(new EventHandler<?>[0]);
            }
            for (EventHandler<?> h : snapshot) {
                ((EventHandler) h).onEvent(e);
            }
        }
    }
}
