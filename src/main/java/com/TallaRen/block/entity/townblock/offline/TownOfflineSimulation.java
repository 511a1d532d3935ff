/*
 * Catches a town up on time that passed while it was not strongly loaded, replaying at most the
 * town's configured number of days. run exits early with no recorded load times or a gap below the
 * minimum tick count. It then collects context and simulates day by day, advancing each merchant's
 * economy and tracking price swings after each day. Afterwards come social summaries, villager
 * placement, ending money, written summaries, the salary day and m_6596_. One summary tracker
 * lives for the whole run.
 */
package com.TallaRen.block.entity.townblock.offline;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ItemStackKey;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class TownOfflineSimulation {
    private TownOfflineSimulation() {
    }

    public static void run(TownblockEntity town, Level level) {
        if (town == null || level == null) {
            return;
        }

        long lastGameTime = town.getLastStrongLoadedGameTime();
        long lastDayTime = town.getLastStrongLoadedDayTime();
        if (lastGameTime < 0L || lastDayTime < 0L) {
            return;
        }

        long currentGameTime = level.m_46467_();
        long offlineTicks = currentGameTime - lastGameTime;
        if (offlineTicks < AIConfig.TOWN_OFFLINE_SIMULATION_MIN_TICKS) {
            return;
        }

        // One in-game day is 24000 ticks
        int maxDays = Math.max(1, town.getOfflineSimulationMaxDaysResolved());
        // With maxDays 3 the cap is 72000 ticks, so a 100000-tick gap simulates 72000.
        long maxTicks = Math.max(1L, maxDays) * 24000L;
        long simulatedTicks = Math.min(offlineTicks, maxTicks);
        long startDay = lastDayTime / 24000L;
        long currentDay = level.m_46468_() / 24000L;
        // Partial days round up: 30000 ticks give 2 days, and the second gets 6000 ticks.
        int simulatedDays = Math.max(1, (int) Math.ceil(simulatedTicks / 24000.0));
        OfflineTownContext context = OfflineTownContext.collect(town, level);
        List<SteveEntity> townSteves = context.townSteves();
        OfflineSummaryTracker summaryTracker = new OfflineSummaryTracker(simulatedDays, TownOfflineSimulation::itemName);
        summaryTracker.captureStartingMoney(townSteves);

        long remainingTicks = simulatedTicks;
        for (int dayIndex = 0; dayIndex < simulatedDays && remainingTicks > 0L; dayIndex++) {
            long dayTicks = Math.min(24000L, remainingTicks);
            OfflineTradeService.simulateDay(town, level, dayTicks, context.homes(), context.farms(), context.workshops(), context.merchants(), townSteves, summaryTracker);
            for (MerchantblockEntity merchant : context.merchants()) {
                // The target day is capped at currentDay: with startDay 10, currentDay 11 and
                // dayIndex 1, min(11, 12) gives 11.
                merchant.advanceOfflineEconomyToDay(Math.min(currentDay, startDay + dayIndex + 1L));
            }
            // Runs after the advance, so each merchant's yesterday and current prices span the day
            // just simulated.
            summaryTracker.recordPriceChanges(context.merchants());
            remainingTicks -= dayTicks;
        }
        OfflineSocialService.summarizeOfflineSocial(townSteves, simulatedDays, summaryTracker);
        OfflinePlacementService.placeStevesAtOfflineAnchors(town, level, townSteves, simulatedDays);
        summaryTracker.captureEndingMoney(townSteves);
        summaryTracker.writeSummaries(townSteves);

        // Uses maxDays rather than simulatedDays, and is still capped at the current day.
        advanceOfficialSalary(town, Math.min(currentDay, startDay + maxDays));
        town.m_6596_();
    }

    private static Component itemName(String itemId) {
        ItemStack stack = ItemStackKey.stackFromKey(itemId);
        // Falls back to the raw id, or "-" for null, when the key gives a stack for which m_41619_
        // is true.
        return stack.m_41619_() ? Component.m_237113_(itemId == null ? "-" : itemId) : stack.m_41786_();
    }

    private static void advanceOfficialSalary(TownblockEntity town, long targetDay) {
        // Only moves forward: with target 12 and last salary day 9 it becomes 11, while a last day
        // of 11 or more is left alone.
        if (targetDay <= 0L || town.getLastSalaryDay() >= targetDay - 1L) {
            return;
        }
        town.setLastSalaryDay(targetDay - 1L);
    }
}
