/*
 * Fills idle daytime for farmers between 2000 and 12000 when no farm work is remembered. Each plan
 * picks a patrol point near a centre and idles there. The centre is the work position, else the
 * last farm position, else the entity's own position. canContinue is false, so a new patrol point
 * is chosen each time the goal is picked again.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.IdleTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;

public class FarmerPatrolGoal implements Goal {
    private static final int PATROL_IDLE_TICKS = AIConfig.FARMER_PATROL_IDLE_TICKS;

    /**
     * The Random instance belongs to each goal instance and is shared by all plans it creates.
     */
    private final Random random = new Random();

    @Override
    public String id() {
        return "farmer_patrol";
    }

    @Override
    public int priority() {
        return 50;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        return time >= 2000L && time < 12000L && !hasFarmWork(steve);
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        BlockPos center = Goals.memoryPos(steve, MemoryKey.WORK_POS);

        if (center == null) {
            center = Goals.memoryPos(steve, MemoryKey.LAST_FARM_POS);
        }

        if (center == null) {
            center = steve.m_20183_();
        }

        BlockPos patrolPos;

        // One time in four it returns straight to the centre. Otherwise it offsets x and z by -3
        // to +3 each, keeping y, so nextInt values 0 and 6 give -3 and +3. The offset can also
        // land on 0, 0.
        if (random.nextInt(4) == 0) {
            patrolPos = center;
        } else {
            patrolPos = center.m_7918_(
                    random.nextInt(7) - 3,
                    0,
                    random.nextInt(7) - 3
            );
        }

        return Plan.of(List.of(
                new MoveToTask(patrolPos),
                new IdleTask(PATROL_IDLE_TICKS)
        ));
    }

    /**
     * This counts the raw sizes of the remembered lists without checking the world, so any stored
     * harvest or plant position blocks patrolling.
     */
    private boolean hasFarmWork(SteveEntity steve) {
        int harvest = steve.getMemory()
                .get(MemoryKey.FARM_HARVEST_POSITIONS, List.class)
                .map(List::size)
                .orElse(0);

        int plant = steve.getMemory()
                .get(MemoryKey.FARM_PLANT_POSITIONS, List.class)
                .map(List::size)
                .orElse(0);

        return harvest > 0 || plant > 0;
    }
}
