/*
 * Morning step for a resource worker, plugged into AbstractMorningPreparationGoal. It is allowed
 * only when ResourcePointHelper finds the worker's resource block. It fetches cash at home, walks
 * to the work position, then adds one take of up to 64 for each output item of that block.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.resource.ResourcePointHelper;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.TakeItemTask;
import com.TallaRen.entity.ai.task.TakeMoneyTask;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

public class ResourceInventoryGoal extends AbstractMorningPreparationGoal {
    /**
     * Amount requested per output item; two output items give two take tasks of 64 each.
     */
    private static final int RESOURCE_ITEM_TO_CARRY = 64;
    private static final int MORNING_CASH_TARGET = AIConfig.RESOURCE_MORNING_CASH_TARGET;

    @Override
    public String id() {
        return "resource_inventory";
    }

    @Override
    protected boolean canPrepare(SteveEntity steve) {
        // The resource block is required even though the work position is not, so a plan can hold
        // take tasks with no walk to work.
        return ResourcePointHelper.getResourceBlock(steve) != null;
    }

    @Override
    protected void appendPreparationTasks(SteveEntity steve, List<AITask> tasks) {
        BlockPos homePos = Goals.memoryPos(steve, MemoryKey.HOME_POS);
        BlockPos workPos = Goals.memoryPos(steve, MemoryKey.WORK_POS);

        if (homePos != null) {
            tasks.add(new MoveToTask(homePos));
            tasks.add(new TakeMoneyTask(MORNING_CASH_TARGET));
        }
        if (workPos != null) {
            tasks.add(new MoveToTask(workPos));
        }

        // The block is looked up again here, not reused from canPrepare; the take tasks are added
        // after any moves, so they run at the work position when it is known.
        ResourceblockEntity resource = ResourcePointHelper.getResourceBlock(steve);
        for (Item item : ResourcePointHelper.outputItems(resource)) {
            tasks.add(new TakeItemTask(TakeItemTask.Source.RESOURCE, item, RESOURCE_ITEM_TO_CARRY));
        }
    }
}
