/*
 * Morning restock for farmers before time 2000, until the daily container check is marked. The
 * plan walks home if a home position is remembered. It takes wheat from home when the remembered
 * stock reaches the sell trigger, then tops up seeds, food and cash, decides the trade intent, and
 * finally marks the check done, which ends both canStart and canContinue.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.DecideFarmerTradeIntentTask;
import com.TallaRen.entity.ai.task.MarkInventoryCheckedTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.TakeFoodTask;
import com.TallaRen.entity.ai.task.TakeItemTask;
import com.TallaRen.entity.ai.task.TakeMoneyTask;
import com.TallaRen.entity.ai.task.TakeSeedsTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;

public class FarmerInventoryGoal implements Goal {
    private static final int SELL_TRIGGER_WHEAT = AIConfig.FARMER_SELL_TRIGGER_WHEAT;
    private static final int MAX_WHEAT_TO_CARRY = AIConfig.FARMER_MAX_WHEAT_TO_CARRY;
    private static final int MORNING_CASH_TARGET = AIConfig.FARMER_MORNING_CASH_TARGET;

    @Override
    public String id() {
        return "farmer_inventory";
    }

    @Override
    public int priority() {
        return 440;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        return time < 2000L
                && !steve.hasCheckedContainerToday();
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return !steve.hasCheckedContainerToday();
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        BlockPos homePos = Goals.memoryPos(steve, MemoryKey.HOME_POS);
        // A missing memory entry counts as zero wheat, so no wheat is taken.
        int homeWheat = steve.getMemory().get(MemoryKey.HOME_WHEAT_COUNT, Integer.class).orElse(0);

        // Without a remembered home, no move is queued and the take tasks start from wherever the
        // entity stands.
        if (homePos != null) {
            tasks.add(new MoveToTask(homePos));
        }

        // The amount taken is capped. With 100 wheat at home and a cap of 64, it takes 64. Below
        // the trigger it takes none.
        if (homeWheat >= SELL_TRIGGER_WHEAT) {
            tasks.add(new TakeItemTask(TakeItemTask.Source.HOME, Items.f_42405_, Math.min(homeWheat, MAX_WHEAT_TO_CARRY)));
        }

        tasks.add(new TakeSeedsTask(64));
        tasks.add(new TakeFoodTask(AIConfig.FOOD_TARGET_CARRIED));
        tasks.add(new TakeMoneyTask(MORNING_CASH_TARGET));
        // The trade intent is decided after the stock-up tasks, so it sees what the entity will be
        // carrying.
        tasks.add(new DecideFarmerTradeIntentTask());
        tasks.add(new MarkInventoryCheckedTask());
        return Plan.of(tasks);
    }
}
