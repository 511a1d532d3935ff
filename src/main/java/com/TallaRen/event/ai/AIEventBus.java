/*
 * A single shared dispatcher that delivers AIEvents to listeners keyed by event type string. post
 * first calls the listeners for the exact type in registration order, then, if the type contains a
 * '.', the listeners for the part before the first dot; for example "farm_ai.harvest" reaches
 * "farm_ai.harvest" listeners and then "farm_ai" listeners. Cancelling at any point stops all
 * further delivery.
 */
package com.TallaRen.event.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIEventBus {

    private static final AIEventBus INSTANCE = new AIEventBus();

    /**
     * A listener registered twice for one type is called twice per post, and each unregister call
     * removes only one of those entries.
     */
    private final Map<String, List<AIEventListener>> listeners = new HashMap<>();

    private AIEventBus() {}

    public static AIEventBus getInstance() {
        return INSTANCE;
    }

    public void registerListener(String eventType, AIEventListener listener) {
        listeners.computeIfAbsent(eventType, k -> new ArrayList<>()).add(listener);
    }

    public void unregisterListener(String eventType, AIEventListener listener) {
        List<AIEventListener> eventListeners = listeners.get(eventType);
        if (eventListeners != null) {
            // An unknown type or a listener that was never registered is ignored.
            eventListeners.remove(listener);
        }
    }

    public void post(AIEvent event) {
        String eventType = event.getEventType();

        List<AIEventListener> eventListeners = listeners.get(eventType);
        if (eventListeners != null) {
            // Listeners are iterated from the live list, so a listener must not register or
            // unregister for the same type from inside onEvent.
            for (AIEventListener listener : eventListeners) {
                listener.onEvent(event);
                // Cancelling stops the remaining specific listeners and skips the base-type pass
                // below.
                if (event.isCanceled()) {
                    break;
                }
            }
        }

        // also notify listeners registered for the part before the first '.'
        String baseEventType = eventType.split("\\.")[0];
        // A type with no dot splits to itself, so this check keeps the same list from being
        // notified a second time.
        if (!baseEventType.equals(eventType) && !event.isCanceled()) {
            List<AIEventListener> baseListeners = listeners.get(baseEventType);
            if (baseListeners != null) {
                for (AIEventListener listener : baseListeners) {
                    listener.onEvent(event);
                    if (event.isCanceled()) {
                        break;
                    }
                }
            }
        }
    }
}
