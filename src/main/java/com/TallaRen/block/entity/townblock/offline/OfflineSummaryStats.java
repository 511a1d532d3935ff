/*
 * Collects events from an offline period into candidate summary lines and builds one chat
 * component from them. Record methods add to running totals and, once past their thresholds, store
 * a candidate under a key, where each key keeps only its highest-scoring candidate. build() adds
 * money and total-based candidates, sorts by priority ascending then score descending, and joins
 * up to five texts after a header, or returns a calm message when nothing qualified.
 */
package com.TallaRen.block.entity.townblock.offline;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class OfflineSummaryStats {
    private final int days;
    private final Function<String, Component> itemNameResolver;
    private final Map<String, OfflineSummaryCandidate> candidates = new HashMap<>();
    /**
     * -1 marks money not captured; build() skips the money lines unless both values are set.
     */
    private int startMoney = -1;
    private int endMoney = -1;
    private int totalResourceProduced;
    private int totalEarned;
    private int totalSpent;

    public OfflineSummaryStats(int days, Function<String, Component> itemNameResolver) {
        // Days is floored at 1 for the header and calm messages.
        this.days = Math.max(1, days);
        this.itemNameResolver = itemNameResolver;
    }

    public void recordResourceSale(String itemId, int quantity, int money) {
        recordSale(itemId, quantity, money);
    }

    public void recordResourceProduction(String itemId, int quantity) {
        // Negative quantities add nothing to the total; a batch of 150 scores 350.
        totalResourceProduced += Math.max(0, quantity);
        if (quantity >= 128) {
            addCandidate(3, 200 + quantity, "resource." + itemId,
                    Component.m_237110_("log.tallaren.offline_summary_resource_produced", itemName(itemId), quantity));
        }
    }

    public void recordFarmerProduction(String itemId, int quantity) {
        if (quantity >= 64) {
            addCandidate(3, 180 + quantity, "farm." + itemId,
                    Component.m_237110_("log.tallaren.offline_summary_farmer_produced", itemName(itemId), quantity));
        }
    }

    public void recordSale(String itemId, int quantity, int money) {
        totalEarned += Math.max(0, money);
        // Either 64 items or 128 money qualifies, and the score is their sum, e.g. 70 items for 30
        // money scores 100.
        if (quantity >= 64 || money >= 128) {
            addCandidate(3, quantity + money, "sale." + itemId,
                    Component.m_237110_("log.tallaren.offline_summary_sale", itemName(itemId), quantity, money));
        }
    }

    public void recordPurchase(String itemId, int quantity, int money) {
        totalSpent += Math.max(0, money);
        // Purchases qualify at half the sale quantity threshold, 32 items.
        if (quantity >= 32 || money >= 128) {
            addCandidate(3, quantity + money, "purchase." + itemId,
                    Component.m_237110_("log.tallaren.offline_summary_purchase", itemName(itemId), quantity, money));
        }
    }

    public void recordWorkshopCraft(String itemId, int quantity) {
        if (quantity >= 16) {
            addCandidate(3, 220 + quantity, "workshop_craft." + itemId,
                    Component.m_237110_("log.tallaren.offline_summary_workshop_crafted", itemName(itemId), quantity));
        }
    }

    /**
     * Priority 0 lines sort ahead of all others; within them material shortages (1100+) outrank
     * unfinished trades (1000+), and living cost (1200+) outranks both.
     */
    public void recordUnfinishedTrade(String itemId, int quantity) {
        addCandidate(0, 1000 + quantity, "unfinished." + itemId,
                Component.m_237110_("log.tallaren.offline_summary_trade_unfinished", itemName(itemId), quantity));
    }

    public void recordMaterialShortage(String itemId, int quantity) {
        addCandidate(0, 1100 + quantity, "material." + itemId,
                Component.m_237110_("log.tallaren.offline_summary_material_short", itemName(itemId), quantity));
    }

    public void recordLivingCost(int paid, int expected) {
        totalSpent += Math.max(0, paid);
        // Only underpayment adds a line, with a score that grows with the shortfall; e.g. paying
        // 30 of 50 scores 1220.
        if (paid < expected) {
            addCandidate(0, 1200 + (expected - paid), "living_cost",
                    Component.m_237110_("log.tallaren.offline_summary_living_cost_issue", paid, expected));
        }
    }

    public void recordRelationshipChange(String otherName, int oldValue, int newValue) {
        // Fires only when the value crosses 80 upward; staying at or above 80 adds nothing.
        if (oldValue < 80 && newValue >= 80) {
            addCandidate(2, 800 + newValue, "relationship." + otherName,
                    Component.m_237110_("log.tallaren.offline_summary_relationship_milestone", otherName, newValue));
        }
    }

    public void recordPriceSwing(String itemId, int oldPrice, int newPrice, boolean buyPrice, double ratio) {
        Component kind = Component.m_237115_(buyPrice
                ? "log.tallaren.offline_summary_price_kind_buy"
                : "log.tallaren.offline_summary_price_kind_sell");
        String key = "price." + (buyPrice ? "buy." : "sell.") + itemId;
        // Score grows with the ratio's magnitude, e.g. ratio 0.5 scores 750; equal old and new
        // prices use the down text.
        int score = 700 + (int) Math.round(Math.abs(ratio) * 100.0D);
        addCandidate(1, score, key, Component.m_237110_(
                newPrice > oldPrice
                        ? "log.tallaren.offline_summary_price_up"
                        : "log.tallaren.offline_summary_price_down",
                itemName(itemId), kind, oldPrice, newPrice));
    }

    public void captureStartingMoney(int money) {
        this.startMoney = money;
    }

    public void captureEndingMoney(int money) {
        this.endMoney = money;
    }

    public Component build() {
        if (startMoney >= 0 && endMoney >= 0) {
            int delta = endMoney - startMoney;
            // Money up means rising from 0 to at least 50, or at least tripling with a gain of 50
            // or more (20 to 70 qualifies, 10 to 40 does not). Money down means dropping from at
            // least 20 to no more than max(5, start/10), e.g. 200 to 20.
            if ((startMoney == 0 && endMoney >= 50) || (startMoney > 0 && endMoney >= startMoney * 3 && delta >= 50)) {
                addCandidate(1, 750 + Math.abs(delta), "money_up", Component.m_237110_("log.tallaren.offline_summary_money_up", startMoney, endMoney));
            } else if (startMoney >= 20 && endMoney <= Math.max(5, startMoney / 10)) {
                addCandidate(1, 750 + Math.abs(delta), "money_down", Component.m_237110_("log.tallaren.offline_summary_money_down", startMoney, endMoney));
            }
        }

        if (totalResourceProduced >= 500) {
            addCandidate(2, 500 + totalResourceProduced, "resource_milestone",
                    Component.m_237110_("log.tallaren.offline_summary_resource_milestone", totalResourceProduced));
        }
        if (totalEarned >= 1000) {
            addCandidate(2, totalEarned, "profit_milestone",
                    Component.m_237110_("log.tallaren.offline_summary_profit_milestone", totalEarned));
        }
        // Routine lines have priority 4, so they show only when fewer than five higher-priority
        // lines exist.
        if (totalEarned > 0) {
            addCandidate(4, totalEarned, "routine_earned", Component.m_237110_("log.tallaren.offline_summary_earned", totalEarned));
        }
        if (totalSpent > 0) {
            addCandidate(4, totalSpent, "routine_spent", Component.m_237110_("log.tallaren.offline_summary_spent", totalSpent));
        }

        List<OfflineSummaryCandidate> selected = new ArrayList<>(candidates.values());
        selected.sort(Comparator.comparingInt(OfflineSummaryCandidate::priority)
                .thenComparing(Comparator.comparingInt(OfflineSummaryCandidate::score).reversed()));

        if (selected.isEmpty()) {
            return Component.m_237110_("log.tallaren.offline_summary_calm", days);
        }
        MutableComponent summary = Component.m_237110_("log.tallaren.offline_summary_header", days);
        // At most five lines follow the header, separated by semicolons.
        int limit = Math.min(5, selected.size());
        for (int i = 0; i < limit; i++) {
            if (i > 0) {
                summary.m_7220_(Component.m_237113_("; "));
            }
            summary.m_7220_(selected.get(i).text());
        }
        return summary;
    }

    /**
     * An equal or lower score under the same key keeps the earlier entry, even when its priority
     * differs.
     */
    private void addCandidate(int priority, int score, String key, Component text) {
        OfflineSummaryCandidate existing = candidates.get(key);
        if (existing == null || score > existing.score()) {
            candidates.put(key, new OfflineSummaryCandidate(priority, score, key, text));
        }
    }

    private Component itemName(String itemId) {
        // Without a resolver the raw id is shown, with a dash for a null id.
        return itemNameResolver == null ? Component.m_237113_(itemId == null ? "-" : itemId) : itemNameResolver.apply(itemId);
    }
}
