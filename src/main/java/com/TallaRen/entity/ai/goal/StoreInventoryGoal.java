/*
 * Evening cleanup goal: from time 16500 on, if the entity carries money or any inventory stack and
 * has a remembered home, it walks home, stores its items in the home and then deposits its money.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.PutItemTask;
import com.TallaRen.entity.ai.task.PutMoneyTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * 晚间清仓 Goal：回家存放背包物品与货币。
 */
public class StoreInventoryGoal implements Goal {

    @Override public String id() { return "store_inventory"; }
    /**
     * At 950 it ranks above the daytime trade goals in this package.
     */
    @Override public int priority() { return 950; }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        if (time < 16500L) {
            return false;
        }

        boolean hasItems = hasItems(steve);
        if (!hasItems) {
            return false;
        }

        // 需要 home 记忆
        return Goals.memoryPos(steve, MemoryKey.HOME_POS) != null;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false; // 一次性任务
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();

        BlockPos homePos = Goals.memoryPos(steve, MemoryKey.HOME_POS);
        // The home memory may have expired between canStart and planning; the store tasks then run
        // in place.
        if (homePos != null) tasks.add(new MoveToTask(homePos));

        tasks.add(new PutItemTask(PutItemTask.Target.HOME)); // 存储背包物品到 Home
        tasks.add(new PutMoneyTask());

        return Plan.of(tasks);
    }

    private boolean hasItems(SteveEntity steve) {
        // Money alone is enough to trigger the trip, even with an empty inventory.
        return steve.getMoney() > 0 || steve.getInventory().stream().anyMatch(stack -> !stack.m_41619_());
    }
}
