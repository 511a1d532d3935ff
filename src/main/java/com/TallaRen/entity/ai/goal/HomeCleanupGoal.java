/*
 * Evening goal that empties the entity's pockets at home before bed. It may start only between
 * 16500 and 18000, with a home position remembered and something carried. Its plan walks home,
 * puts items into home storage, then stores money. It never asks to continue.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.PutItemTask;
import com.TallaRen.entity.ai.task.PutMoneyTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class HomeCleanupGoal implements Goal {
    @Override
    public String id() {
        return "home_cleanup";
    }

    @Override
    public int priority() {
        return 940;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        // The window ends at 18000, the time SleepGoal may start, and home must be known so the
        // plan has somewhere to go.
        return time >= 16500L && time < 18000L
                && Goals.memoryPos(steve, MemoryKey.HOME_POS) != null
                && hasCarriedStuff(steve);
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        BlockPos homePos = Goals.memoryPos(steve, MemoryKey.HOME_POS);
        // Home is read again at plan time; if it is gone, the put tasks run where the entity
        // stands.
        if (homePos != null) {
            tasks.add(new MoveToTask(homePos));
        }
        tasks.add(new PutItemTask(PutItemTask.Target.HOME));
        tasks.add(new PutMoneyTask());
        return Plan.of(tasks);
    }

    /**
     * For the resource-worker profession only money counts. For everyone else, money or any stack
     * whose m_41619_() is false makes the check true.
     */
    private boolean hasCarriedStuff(SteveEntity steve) {
        if (Profession.fromString(steve.getProfession()) == Profession.RESOURCE_WORKER) {
            return steve.getMoney() > 0;
        }
        return steve.getMoney() > 0 || steve.getInventory().stream().anyMatch(stack -> !stack.m_41619_());
    }
}
