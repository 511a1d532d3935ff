/*
 * Close-of-day steps for a resource worker, supplied to AbstractCloseWorkdayGoal. Carried
 * non-currency items go to the resource target at work. Cash goes to home when money is held or
 * currency items are carried. A "resource_closed" log always ends the plan.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.LogActivityTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.PutItemTask;
import com.TallaRen.entity.ai.task.PutMoneyTask;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.CurrencyExchange;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

public class ResourceCloseGoal extends AbstractCloseWorkdayGoal {
    @Override
    public String id() {
        return "resource_close";
    }

    @Override
    protected boolean hasCloseWork(SteveEntity steve) {
        // Any non-empty stack counts, currency included, so the goal can apply even when only the
        // money trip will be added.
        return steve.getMoney() > 0 || steve.getInventory().stream().anyMatch(stack -> !stack.m_41619_());
    }

    @Override
    protected void appendCloseTasks(SteveEntity steve, List<AITask> tasks) {
        BlockPos workPos = Goals.memoryPos(steve, MemoryKey.WORK_POS);
        BlockPos homePos = Goals.memoryPos(steve, MemoryKey.HOME_POS);
        // Built once at plan time and reused for both the emptiness check and the put task.
        Set<Item> carriedItems = carriedNonCurrencyItems(steve);

        // When the entity carries only currency, the set is empty and the trip to work is skipped.
        if (workPos != null && !carriedItems.isEmpty()) {
            tasks.add(new MoveToTask(workPos));
            tasks.add(new PutItemTask(PutItemTask.Target.RESOURCE, carriedItems));
        }

        // The money step runs when the balance is positive or currency items are carried, since
        // either one has something to store.
        if (homePos != null && (steve.getMoney() > 0 || CurrencyExchange.hasCarriedCurrency(steve))) {
            tasks.add(new MoveToTask(homePos));
            tasks.add(new PutMoneyTask());
        }

        tasks.add(new LogActivityTask("resource_closed"));
    }

    /**
     * Same filter as the merchant's: distinct non-currency item types in first-seen order.
     */
    private Set<Item> carriedNonCurrencyItems(SteveEntity steve) {
        Set<Item> items = new LinkedHashSet<>();
        steve.getInventory().stream()
                .filter(stack -> !stack.m_41619_() && !CurrencyExchange.isCurrencyItem(steve, stack))
                .forEach(stack -> items.add(stack.m_41720_()));
        return items;
    }
}
