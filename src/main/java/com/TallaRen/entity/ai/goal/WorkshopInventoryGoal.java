/*
 * Builds the morning preparation task list for a workshop worker: walk home and take money up to a
 * cash target, then walk to the work position and take each workshop ingredient and output item
 * from the workshop. Each half is added only when its remembered position exists, so with neither
 * HOME_POS nor WORK_POS this goal adds no tasks.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.TakeItemTask;
import com.TallaRen.entity.ai.task.TakeMoneyTask;
import com.TallaRen.entity.ai.workshop.WorkshopRecipeHelper;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

/** Prepares workshop materials in the morning and tops up money at home before trips. */
public class WorkshopInventoryGoal extends AbstractMorningPreparationGoal {
    /**
     * Cash amount handed to TakeMoneyTask at home; copied from AIConfig.
     */
    private static final int MORNING_CASH_TARGET = AIConfig.WORKSHOP_MORNING_CASH_TARGET;
    /**
     * Per-item count for every TakeItemTask, the same for ingredients and outputs.
     */
    private static final int MATERIAL_TO_CARRY = AIConfig.WORKSHOP_MATERIAL_TO_CARRY;

    @Override public String id() { return "workshop_inventory"; }

    @Override
    protected void appendPreparationTasks(SteveEntity steve, List<AITask> tasks) {
        BlockPos home = Goals.memoryPos(steve, MemoryKey.HOME_POS);
        BlockPos work = Goals.memoryPos(steve, MemoryKey.WORK_POS);
        if (home != null) {
            tasks.add(new MoveToTask(home));
            tasks.add(new TakeMoneyTask(MORNING_CASH_TARGET));
        }
        if (work != null) {
            tasks.add(new MoveToTask(work));
            // One TakeItemTask per distinct item, in the set's insertion order.
            for (Item item : stockItemsToCarry(steve)) {
                tasks.add(new TakeItemTask(TakeItemTask.Source.WORKSHOP, item, MATERIAL_TO_CARRY));
            }
        }
    }

    /**
     * Ingredients go in first, then outputs, so task order follows the helper's lists, and the
     * LinkedHashSet keeps an item that appears in several recipes from producing more than one
     * task.
     */
    private Set<Item> stockItemsToCarry(SteveEntity steve) {
        WorkshopblockEntity workshop = WorkshopRecipeHelper.getWorkshopBlock(steve);
        Set<Item> items = new LinkedHashSet<>(WorkshopRecipeHelper.ingredientItems(workshop));
        items.addAll(WorkshopRecipeHelper.outputItems(workshop));
        return items;
    }
}
