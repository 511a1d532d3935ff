/*
 * Close-of-day steps for a merchant, supplied to AbstractCloseWorkdayGoal through appendCloseTasks
 * and hasCloseWork. The plan always begins with a business summary. It then optionally returns
 * carried non-currency goods at the work position and stores money at home, and it always ends
 * with a "merchant_closed" log. Each trip is added only when its remembered position exists.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.LogActivityTask;
import com.TallaRen.entity.ai.task.MerchantBusinessSummaryTask;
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

public class MerchantCloseGoal extends AbstractCloseWorkdayGoal {
    @Override
    public String id() {
        return "merchant_close";
    }

    @Override
    protected void appendCloseTasks(SteveEntity steve, List<AITask> tasks) {
        BlockPos workPos = Goals.memoryPos(steve, MemoryKey.WORK_POS);
        BlockPos homePos = Goals.memoryPos(steve, MemoryKey.HOME_POS);

        // The summary is queued first, so it runs before any goods or money leave the entity's
        // inventory.
        tasks.add(new MerchantBusinessSummaryTask());
        if (workPos != null) {
            tasks.add(new MoveToTask(workPos));
            // The goods set is built now, at plan time, so items picked up later in the plan are
            // not in it.
            tasks.add(new PutItemTask(PutItemTask.Target.MERCHANT, carriedGoods(steve)));
        }
        if (homePos != null) {
            tasks.add(new MoveToTask(homePos));
            tasks.add(new PutMoneyTask());
        }
        tasks.add(new LogActivityTask("merchant_closed"));
    }

    @Override
    protected boolean hasCloseWork(SteveEntity steve) {
        // Currency stacks count as carried stuff too, so cash alone is enough to need closing
        // work.
        return steve.getMoney() > 0 || steve.getInventory().stream().anyMatch(stack -> !stack.m_41619_());
    }

    /**
     * Collects distinct non-currency item types in inventory order; two stacks of the same item
     * give one entry, and LinkedHashSet keeps first-seen order.
     */
    private Set<Item> carriedGoods(SteveEntity steve) {
        Set<Item> items = new LinkedHashSet<>();
        steve.getInventory().stream()
                .filter(stack -> !stack.m_41619_() && !CurrencyExchange.isCurrencyItem(steve, stack))
                .forEach(stack -> items.add(stack.m_41720_()));
        return items;
    }
}
