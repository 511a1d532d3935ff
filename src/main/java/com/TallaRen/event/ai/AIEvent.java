package com.TallaRen.event.ai;

import com.TallaRen.entity.custom.SteveEntity;

/**
 * Base of the events posted on AIEventBus. Subclasses name their type ("farm_ai.harvest"); a
 * listener may cancel the event, which stops the listeners after it.
 */
public abstract class AIEvent {

    private final SteveEntity entity;
    /**
     * Events start uncancelled; setCanceled(false) can lift an earlier cancel.
     */
    private boolean canceled = false;

    protected AIEvent(SteveEntity entity) {
        this.entity = entity;
    }

    /**
     * Names the event type, such as "farm_ai.harvest".
     */
    public abstract String getEventType();

    public SteveEntity getEntity() {
        return entity;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
