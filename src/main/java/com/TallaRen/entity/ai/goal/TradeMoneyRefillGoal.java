/*
 * Sends the entity home to run TradeMoneyRefillTask when a money-refill request is in memory. It
 * only starts between 1000 and 11999, with no refill cooldown active and a home position that can
 * be resolved. The home position is looked up the same way in canStart and createPlan.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.TradeMoneyRefillTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * 货币补给 Goal：有补给请求时回到 HOME 执行 TradeMoneyRefillTask。
 */
public class TradeMoneyRefillGoal implements Goal {

    @Override public String id() { return "trade_money_refill"; }
    @Override public int priority() { return 760; }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        if (time < 1000L || time >= 12000L) {
            return false;
        }
        if (homePos(steve) == null) {
            return false;
        }
        // Needs an active TRADE_MONEY_REFILL_REQUEST and no active TRADE_MONEY_REFILL_COOLDOWN.
        if (!steve.getMemory().hasValid(MemoryKey.TRADE_MONEY_REFILL_REQUEST)
                || steve.getMemory().hasValid(MemoryKey.TRADE_MONEY_REFILL_COOLDOWN)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        BlockPos homePos = homePos(steve);
        if (homePos != null) {
            tasks.add(new MoveToTask(homePos));
        }
        tasks.add(new TradeMoneyRefillTask());
        return Plan.of(tasks);
    }

    /**
     * Tries three sources in order: the HOME_POS memory, the entity's home block position, then
     * the raw home coordinates. The raw array needs at least three values and a y of 0 or more;
     * for example {10, -1, 4} gives null.
     */
    private BlockPos homePos(SteveEntity steve) {
        BlockPos memoryHome = Goals.memoryPos(steve, MemoryKey.HOME_POS);
        if (memoryHome != null) {
            return memoryHome;
        }
        memoryHome = steve.getHomeBlockPos();
        if (memoryHome != null) {
            return memoryHome;
        }
        int[] raw = steve.getHomePos();
        if (raw == null || raw.length < 3 || raw[1] < 0) {
            return null;
        }
        return new BlockPos(raw[0], raw[1], raw[2]);
    }
}
