/*
 * Collects per-villager statistics during one offline catch-up run and turns them into the
 * summaries stored on each villager. Each call looks up, or creates on first use, an
 * OfflineSummaryStats keyed by the UUID from m_20148_, so repeated calls for the same villager add
 * to one record. TownOfflineSimulation captures starting money first, records trades, production
 * and price swings day by day, then captures ending money and writes the summaries last. Price
 * swings come from comparing each merchant's yesterday and current price maps.
 */
package com.TallaRen.block.entity.townblock.offline;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class OfflineSummaryTracker {
    /**
     * Simulated day count given to every stats object; the constructor keeps it at least 1.
     */
    private final int days;
    private final Function<String, Component> itemNameResolver;
    /**
     * Filled lazily by stats(); entries live for the whole run, so totals accumulate across all
     * simulated days.
     */
    private final Map<UUID, OfflineSummaryStats> stats = new HashMap<>();

    public OfflineSummaryTracker(int days, Function<String, Component> itemNameResolver) {
        // A zero or negative day count becomes 1.
        this.days = Math.max(1, days);
        this.itemNameResolver = itemNameResolver;
    }

    public void captureStartingMoney(List<SteveEntity> steves) {
        for (SteveEntity steve : steves) {
            stats(steve).captureStartingMoney(steve.getMoney());
        }
    }

    public void captureEndingMoney(List<SteveEntity> steves) {
        for (SteveEntity steve : steves) {
            stats(steve).captureEndingMoney(steve.getMoney());
        }
    }

    public void recordResourceSale(SteveEntity steve, String itemId, int quantity, int money) {
        stats(steve).recordResourceSale(itemId, quantity, money);
    }

    public void recordResourceProduction(SteveEntity steve, String itemId, int quantity) {
        stats(steve).recordResourceProduction(itemId, quantity);
    }

    public void recordFarmerSale(SteveEntity steve, String itemId, int quantity, int money) {
        // Farmer and workshop sales share the generic recordSale, while resource sales use their
        // own recordResourceSale.
        stats(steve).recordSale(itemId, quantity, money);
    }

    public void recordFarmerProduction(SteveEntity steve, String itemId, int quantity) {
        stats(steve).recordFarmerProduction(itemId, quantity);
    }

    public void recordWorkshopSale(SteveEntity steve, String itemId, int quantity, int money) {
        stats(steve).recordSale(itemId, quantity, money);
    }

    public void recordWorkshopCraft(SteveEntity steve, String itemId, int quantity) {
        stats(steve).recordWorkshopCraft(itemId, quantity);
    }

    public void recordWorkshopBuy(SteveEntity steve, String itemId, int quantity, int money) {
        // Workshop buys are stored as purchases together with the money spent.
        stats(steve).recordPurchase(itemId, quantity, money);
    }

    public void recordUnfinishedTrade(SteveEntity steve, String itemId, int quantity) {
        stats(steve).recordUnfinishedTrade(itemId, quantity);
    }

    public void recordMaterialShortage(SteveEntity steve, String itemId, int quantity) {
        stats(steve).recordMaterialShortage(itemId, quantity);
    }

    public void recordLivingCost(SteveEntity steve, int paid, int expected) {
        stats(steve).recordLivingCost(paid, expected);
    }

    public void recordRelationshipChange(SteveEntity steve, String otherName, int oldValue, int newValue) {
        stats(steve).recordRelationshipChange(otherName, oldValue, newValue);
    }

    public void recordPriceChanges(List<MerchantblockEntity> merchants) {
        for (MerchantblockEntity merchant : merchants) {
            // Merchants whose bound entity is not a SteveEntity, including a null one, are skipped
            // because the pattern match fails.
            if (!(merchant.getBoundEntity() instanceof SteveEntity steve)) {
                continue;
            }
            // Buy and sell maps are checked separately, and the boolean marks which side a swing
            // belongs to.
            recordPriceMapChanges(steve, merchant.getYesterdayBuyPrices(), merchant.getBuyPrices(), true);
            recordPriceMapChanges(steve, merchant.getYesterdaySellPrices(), merchant.getSellPrices(), false);
        }
    }

    public void writeSummaries(List<SteveEntity> steves) {
        for (SteveEntity steve : steves) {
            // Villagers with no recorded activity still get a summary, because stats() creates an
            // empty entry for them.
            steve.setOfflineSummary(stats(steve).build());
        }
    }

    private void recordPriceMapChanges(SteveEntity steve, Map<String, Integer> oldPrices, Map<String, Integer> newPrices, boolean buyPrice) {
        for (String itemId : mergeKeys(oldPrices, newPrices)) {
            int oldPrice = oldPrices.getOrDefault(itemId, 0);
            int newPrice = newPrices.getOrDefault(itemId, 0);
            // An item missing from either map defaults to 0 and is skipped, so newly listed or
            // removed items never count as swings.
            if (oldPrice <= 0 || newPrice <= 0 || oldPrice == newPrice) {
                continue;
            }
            // The cast avoids integer division. With old 10 and new 15 the ratio is 0.5, which is
            // recorded. New 7 gives -0.3, which is ignored. New 6 gives -0.4, which is recorded.
            double ratio = (double) (newPrice - oldPrice) / oldPrice;
            if (ratio >= 0.5D || ratio <= -0.4D) {
                stats(steve).recordPriceSwing(itemId, oldPrice, newPrice, buyPrice, ratio);
            }
        }
    }

    /**
     * Only the keys matter; putting both maps into one HashMap yields their union with no
     * duplicates, and the result is an immutable list.
     */
    private List<String> mergeKeys(Map<String, Integer> oldPrices, Map<String, Integer> newPrices) {
        Map<String, Integer> merged = new HashMap<>();
        merged.putAll(oldPrices);
        merged.putAll(newPrices);
        return List.copyOf(merged.keySet());
    }

    private OfflineSummaryStats stats(SteveEntity steve) {
        return stats.computeIfAbsent(steve.m_20148_(), ignored -> new OfflineSummaryStats(days, itemNameResolver));
    }
}
