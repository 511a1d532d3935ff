/*
 * Waits a fixed number of ticks, counting one per tick from start.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.custom.SteveEntity;

public class IdleTask implements AITask {
    private final int duration;
    private int idleTicks = 0;

    public IdleTask(int duration) { this.duration = duration; }

    @Override
    public void start(SteveEntity steve) {
        idleTicks = 0;
        steve.setStatusKey("idle");
    }

    @Override
    public void tick(SteveEntity steve) {
        idleTicks++;
    }

    /**
     * A duration of zero or less reports done right after start, before any tick.
     */
    @Override
    public boolean isDone() { return idleTicks >= duration; }

}
