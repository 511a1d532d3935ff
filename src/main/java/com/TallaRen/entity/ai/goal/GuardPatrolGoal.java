/*
 * Patrol goal that always may start and never asks to continue. Each plan picks a random spot
 * within five blocks on x and z of the remembered work position, or of the entity's own position.
 * It walks there, idles 50, then logs the patrol with the spot's coordinates.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.IdleTask;
import com.TallaRen.entity.ai.task.LogActivityTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;

public class GuardPatrolGoal implements Goal {
    /**
     * One Random per goal instance, reused across plans, so successive patrols pick different
     * offsets.
     */
    private final Random random = new Random();

    @Override
    public String id() {
        return "guard_patrol";
    }

    @Override
    public int priority() {
        return 300;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        return true;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        BlockPos center = Goals.memoryPos(steve, MemoryKey.WORK_POS);
        if (center == null) {
            // Without a work position, the patrol centers on whatever m_20183_() returns at plan
            // time, so the area drifts with the entity.
            center = steve.m_20183_();
        }

        // nextInt(11) - 5 spans -5..5 inclusive; draws of 0 and 10 give an offset of (-5, 0, +5),
        // and y is never changed.
        BlockPos patrolPos = center.m_7918_(random.nextInt(11) - 5, 0, random.nextInt(11) - 5);

        List<AITask> tasks = List.of(
                new MoveToTask(patrolPos),
                new IdleTask(50),
                new LogActivityTask("guard_patrolled", patrolPos.m_123341_(), patrolPos.m_123342_(), patrolPos.m_123343_())
        );

        return Plan.of(tasks);
    }
}
