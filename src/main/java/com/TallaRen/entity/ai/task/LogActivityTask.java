/*
 * Writes one activity log entry on the first tick and then finishes, so the entry lands in plan
 * order.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.custom.SteveEntity;

public class LogActivityTask implements AITask {
    private final String key;
    private final Object[] args;
    private boolean done;

    public LogActivityTask(String key, Object... args) {
        this.key = key;
        // The varargs array is held as passed and forwarded unchanged to addActivityLog.
        this.args = args;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
    }

    @Override
    public void tick(SteveEntity steve) {
        steve.addActivityLog(key, args);
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
