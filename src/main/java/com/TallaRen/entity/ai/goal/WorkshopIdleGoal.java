/*
 * Lowest-priority fallback for workshop workers. It can always start and fills time with a
 * fixed-length IdleTask at the work position, walking there first when more than 3 blocks away.
 * Without a work position it idles in place.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.IdleTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

import net.minecraft.core.BlockPos;

public class WorkshopIdleGoal implements Goal {

    private static final int IDLE_DURATION = AIConfig.WORKSHOP_IDLE_TICKS;

    @Override public String id() { return "workshop_idle"; }
    @Override public int priority() { return 0; }

    @Override
    public boolean canStart(SteveEntity steve, long time) { return true; }

    @Override
    public boolean canContinue(SteveEntity steve) { return false; }

    @Override
    public Plan createPlan(SteveEntity steve) {
        BlockPos workPos = Goals.memoryPos(steve, MemoryKey.WORK_POS);
        if (workPos != null) {
            // 平方距离，小于 3 格时原地待机
            double dist = steve.m_20275_(workPos.m_123341_() + 0.5, workPos.m_123342_(), workPos.m_123343_() + 0.5);
            if (dist < 9.0) {
                return Plan.of(List.of(new IdleTask(IDLE_DURATION)));
            }
            return Goals.moveThen(workPos, new IdleTask(IDLE_DURATION));
        }
        return Plan.of(List.of(new IdleTask(IDLE_DURATION)));
    }
}
