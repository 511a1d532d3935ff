/*
 * Morning step for a merchant, plugged into AbstractMorningPreparationGoal. It is allowed only
 * when a work position is remembered. It fetches cash up to the configured target at home, then
 * takes all merchant stock at work, in that order.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.TakeAllMerchantStockTask;
import com.TallaRen.entity.ai.task.TakeMoneyTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

import net.minecraft.core.BlockPos;

public class MerchantRestockGoal extends AbstractMorningPreparationGoal {
    /**
     * Copied from AIConfig once when the class loads and passed to TakeMoneyTask as its target.
     */
    private static final int MORNING_CASH_TARGET = AIConfig.MERCHANT_MORNING_CASH_TARGET;

    @Override
    public String id() {
        return "merchant_restock";
    }

    @Override
    protected boolean canPrepare(SteveEntity steve) {
        // Only the work position is required; a missing home just drops the cash step.
        return Goals.memoryPos(steve, MemoryKey.WORK_POS) != null;
    }

    @Override
    protected void appendPreparationTasks(SteveEntity steve, List<AITask> tasks) {
        BlockPos homePos = Goals.memoryPos(steve, MemoryKey.HOME_POS);
        BlockPos workPos = Goals.memoryPos(steve, MemoryKey.WORK_POS);

        // Home comes before work, so the cash pickup happens before the entity reaches the stall.
        if (homePos != null) {
            tasks.add(new MoveToTask(homePos));
            tasks.add(new TakeMoneyTask(MORNING_CASH_TARGET));
        }
        if (workPos != null) {
            tasks.add(new MoveToTask(workPos));
            tasks.add(new TakeAllMerchantStockTask());
        }
    }
}
