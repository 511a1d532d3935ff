/*
 * Task lifecycle: start, repeated tick, completion through isDone, and an optional stop that does
 * nothing by default.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.custom.SteveEntity;

public interface AITask {
    void start(SteveEntity steve);
    void tick(SteveEntity steve);
    boolean isDone();
    default void stop(SteveEntity steve) {}
}
