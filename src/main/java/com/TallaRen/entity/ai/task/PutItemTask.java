/*
 * Moves items from Steve's inventory into one kind of container, chosen by Target, in a single
 * tick. Each stack of a copied inventory passes three filters: currency is allowed only for HOME,
 * then the optional allowed set, then a per-item reserve. It then goes to the matching
 * ContainerUtils store call, and only what that call reports as stored is removed from Steve.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ContainerUtils;
import com.TallaRen.utils.CurrencyExchange;
import com.TallaRen.utils.InventoryUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 将物品存到指定目标容器。
 *
 * 可以选择限制为允许的物品集合，并保留特定物品的最小数量。
 * 货币物品只在目标为家时存入。
 */
public class PutItemTask implements AITask {
    private final Target target;
    /**
     * null allows every item; an empty set allows none.
     */
    private final Set<Item> allowedItems;
    private final Map<Item, Integer> reservedCounts;
    private boolean done;

    public enum Target {
        HOME,
        MERCHANT,
        WORKSHOP,
        RESOURCE
    }

    /**
     * 创建一个将所有物品放入给定目标的任务（目标不是家时不含货币物品）。
     */
    public PutItemTask(Target target) {
        this(target, null, Map.of());
    }

    /**
     * 创建一个只将允许的物品存入给定目标的任务。
     */
    public PutItemTask(Target target, Set<Item> allowedItems) {
        this(target, allowedItems, Map.of());
    }

    /**
     * 创建一个只将允许的物品存入给定目标的任务，并按物品保留指定数量。
     */
    public PutItemTask(Target target, Set<Item> allowedItems, Map<Item, Integer> reservedCounts) {
        this.target = target;
        this.allowedItems = allowedItems;
        this.reservedCounts = reservedCounts;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("putting_items");
    }

    @Override
    public void tick(SteveEntity steve) {
        // Looping over a copy lets removeExact change the live inventory without disturbing the
        // loop.
        for (ItemStack stack : InventoryUtils.getInventoryCopy(steve)) {
            if (stack.m_41619_()) {
                continue;
            }
            if (target != Target.HOME && CurrencyExchange.isCurrencyItem(steve, stack)) {
                continue;
            }
            if (allowedItems != null && !allowedItems.contains(stack.m_41720_())) {
                continue;
            }
            int reserved = reservedCounts.getOrDefault(stack.m_41720_(), 0);
            // The reserve is checked against the total carried. Two stacks of 64 with a reserve of
            // 100 store min(64, 128 - 100) = 28 from the first stack, if all of it fits, and then
            // 0 from the second.
            int storable = Math.min(stack.m_41613_(), Math.max(0, InventoryUtils.getCount(steve, stack) - reserved));
            if (storable <= 0) {
                continue;
            }
            int stored = switch (target) {
                case HOME -> ContainerUtils.storeItemsToHome(steve, stack, storable);
                case MERCHANT -> ContainerUtils.storeItemsToMerchant(steve, stack, storable);
                case WORKSHOP -> ContainerUtils.storeItemsToWorkshop(steve, stack, storable);
                case RESOURCE -> ContainerUtils.storeItemsToResource(steve, stack, storable);
            };
            if (stored > 0) {
                // Items the container had no room for stay with Steve.
                InventoryUtils.removeExact(steve, stack, stored);
            }
        }
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
