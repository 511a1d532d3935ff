/*
 * Workshop end-of-day goal built on AbstractCloseWorkdayGoal, which calls the two hooks here.
 * hasCloseWork reports whether anything needs closing, and appendCloseTasks adds the steps.
 * Carried ingredients and outputs of the workshop's recipes are put back into the workshop, and
 * money and currency items go home. A workshop_closed activity entry always ends the list.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.LogActivityTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.PutItemTask;
import com.TallaRen.entity.ai.task.PutMoneyTask;
import com.TallaRen.entity.ai.workshop.WorkshopRecipeHelper;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.CurrencyExchange;
import com.TallaRen.utils.InventoryUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 工房日结：基于共用收尾框架，并补齐工房专属动作。
 */
public class WorkshopCloseGoal extends AbstractCloseWorkdayGoal {

    @Override public String id() { return "workshop_close"; }

    @Override
    protected void appendCloseTasks(SteveEntity steve, List<AITask> tasks) {
        BlockPos workPos = Goals.memoryPos(steve, MemoryKey.WORK_POS);
        BlockPos homePos = Goals.memoryPos(steve, MemoryKey.HOME_POS);
        Set<Item> allowedItems = closeableWorkshopItems(steve);

        // Goods are put back first, and only the allowed set, so unrelated inventory stays with
        // the entity.
        if (workPos != null && hasAny(steve, allowedItems)) {
            tasks.add(new MoveToTask(workPos));
            tasks.add(new PutItemTask(PutItemTask.Target.WORKSHOP, allowedItems));
        }
        // Currency items count as money here even when the money balance is 0.
        if (homePos != null && (steve.getMoney() > 0 || CurrencyExchange.hasCarriedCurrency(steve))) {
            tasks.add(new MoveToTask(homePos));
            tasks.add(new PutMoneyTask());
        }
        // Logged even when neither step above was added.
        tasks.add(new LogActivityTask("workshop_closed"));
    }

    @Override
    protected boolean hasCloseWork(SteveEntity steve) {
        return steve.getMoney() > 0
                || CurrencyExchange.hasCarriedCurrency(steve)
                || hasAny(steve, closeableWorkshopItems(steve));
    }

    /**
     * Ingredient and output items together; the LinkedHashSet drops items that are both and keeps
     * ingredient order first.
     */
    private Set<Item> closeableWorkshopItems(SteveEntity steve) {
        WorkshopblockEntity workshop = WorkshopRecipeHelper.getWorkshopBlock(steve);
        Set<Item> items = new LinkedHashSet<>(WorkshopRecipeHelper.ingredientItems(workshop));
        items.addAll(WorkshopRecipeHelper.outputItems(workshop));
        return items;
    }

    /**
     * Currency items are skipped so they only trigger the money branch, never the workshop
     * deposit.
     */
    private boolean hasAny(SteveEntity steve, Set<Item> items) {
        for (ItemStack stack : steve.getInventory()) {
            if (!stack.m_41619_()
                    && items.contains(stack.m_41720_())
                    && !CurrencyExchange.isCurrencyItem(steve, stack)
                    && InventoryUtils.getCount(steve, stack) > 0) {
                return true;
            }
        }
        return false;
    }
}
