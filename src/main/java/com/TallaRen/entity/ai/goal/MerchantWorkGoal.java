/*
 * Daytime shift goal for a merchant: between 2000 and 12000, with a work position remembered, walk
 * to work and idle there. It declines to start when hunger is low and FoodPolicy names food to
 * buy. canContinue checks only the clock, so the shift lasts until 12000 once begun.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.IdleTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class MerchantWorkGoal implements Goal {
    /**
     * Hunger values below this, for example 5, count as an emergency when a food to buy is also
     * available.
     */
    private static final int EMERGENCY_FOOD_HUNGER_THRESHOLD = 6;

    @Override
    public String id() {
        return "merchant_work";
    }

    @Override
    public int priority() {
        return 350;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        // With hunger 5 and a non-null chooseFoodToBuy result this returns false; with hunger 6,
        // or with no food to buy, the time and work checks decide.
        if (steve.getHunger() < EMERGENCY_FOOD_HUNGER_THRESHOLD && FoodPolicy.chooseFoodToBuy(steve) != null) {
            return false;
        }

        // Work hours: 2000 to 12000
        return time >= 2000L && time < 12000L
                && Goals.memoryPos(steve, MemoryKey.WORK_POS) != null;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        // Reads the time again from m_9236_().m_46468_() reduced to one day; neither hunger nor
        // the work position is rechecked here.
        long time = steve.m_9236_().m_46468_() % 24000L;
        return time >= 2000L && time < 12000L;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        BlockPos workPos = Goals.memoryPos(steve, MemoryKey.WORK_POS);

        // Without a work position the plan is only the idle step, done in place.
        if (workPos != null) {
            tasks.add(new MoveToTask(workPos));
        }

        // Idle at work
        tasks.add(new IdleTask(AIConfig.MERCHANT_WORK_IDLE_TICKS)); 

        return Plan.of(tasks);
    }
}
