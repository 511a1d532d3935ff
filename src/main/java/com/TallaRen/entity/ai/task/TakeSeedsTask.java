/*
 * Takes up to maxCount seeds from the home in a single tick, logs the target against the amount
 * actually taken, and finishes.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ContainerUtils;

public class TakeSeedsTask implements AITask {
    private final int maxCount;
    private boolean done;

    public TakeSeedsTask(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("taking_seeds");
    }

    @Override
    public void tick(SteveEntity steve) {
        // The task ends after this one attempt even when fewer seeds, or none, were taken; the
        // shortfall shows only in the log.
        int taken = ContainerUtils.takeSeedsFromHome(steve, maxCount);
        AIDebug.log(steve, "取种子 目标数量=" + maxCount + " 实际取出=" + taken);
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
