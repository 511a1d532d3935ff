/*
 * Takes every non-currency item from a merchant in a single tick, records the haul in the activity
 * and debug logs, and marks the task done.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ContainerUtils;
import com.TallaRen.utils.CurrencyExchange;

import java.util.Map;

import net.minecraft.world.item.Item;

public class TakeAllMerchantStockTask implements AITask {
    private boolean done;

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("taking_merchant_stock");
    }

    @Override
    public void tick(SteveEntity steve) {
        java.util.Map<Item, Integer> taken = ContainerUtils.takeAllItemsFromMerchant(
                steve,
                stack -> !CurrencyExchange.isCurrencyItem(steve, stack));
        // totalCount sums the per-item counts, so 5 bread and 3 wheat give 2 kinds and 8 items.
        // The activity log gets an entry only when something was taken, while the debug line is
        // always written.
        int totalCount = taken.values().stream().mapToInt(Integer::intValue).sum();
        if (!taken.isEmpty()) {
            steve.addActivityLog("merchant_stock_taken", taken.size(), totalCount);
        }
        AIDebug.log(steve, "商人备货 物品种类=" + taken.size() + " 总数量=" + totalCount);
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
