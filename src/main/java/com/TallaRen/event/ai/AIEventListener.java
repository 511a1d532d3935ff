package com.TallaRen.event.ai;

/**
 * Callback AIEventBus invokes per matching event, checking cancellation after each call.
 */
public interface AIEventListener {

    void onEvent(AIEvent event);
}
