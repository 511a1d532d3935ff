/*
 * Sets the Steve's checked-container-today flag on its first tick and finishes, so the flag
 * changes in plan order.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.custom.SteveEntity;

public class MarkInventoryCheckedTask implements AITask {
    private boolean done;

    @Override
    public void start(SteveEntity steve) {
        done = false;
    }

    @Override
    public void tick(SteveEntity steve) {
        steve.setCheckedContainerToday(true);
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
