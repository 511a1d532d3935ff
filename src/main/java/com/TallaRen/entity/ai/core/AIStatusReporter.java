/*
 * Prints a one-line status snapshot of a SteveEntity to standard output at a fixed interval. It
 * runs only while AIConfig.AI_STATUS_REPORT_ENABLED is set and is skipped when the f_46443_ flag
 * of m_9236_() is set. The line holds the core fields, a count of six watched items, and a block
 * that depends on the profession.
 */
package com.TallaRen.entity.ai.core;

import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class AIStatusReporter {
    private AIStatusReporter() {
    }

    public static void tick(SteveEntity steve) {
        if (!AIConfig.AI_STATUS_REPORT_ENABLED || steve.m_9236_().f_46443_) {
            return;
        }

        long gameTime = steve.m_9236_().m_46467_();
        // Adding m_19879_() shifts each entity's phase so that reports are spread out. With an
        // interval of 200, entity 5 prints when gameTime is 195, 395 and so on. floorMod keeps the
        // remainder non-negative even if the sum is negative.
        if (Math.floorMod(gameTime + steve.m_19879_(), AIConfig.AI_STATUS_REPORT_INTERVAL) != 0) {
            return;
        }

        System.out.println("[TallaRen AI Status] "
                + steve.getSteveName()
                + "#" + steve.m_19879_()
                + " profession=" + steve.getProfession()
                + " time=" + steve.m_9236_().m_46468_() % 24000L
                + " goal=" + steve.getPlanExecutor().getCurrentGoalId()
                + " status=" + steve.getStatus()
                + " money=" + steve.getMoney()
                + " hunger=" + steve.getHunger()
                + " checked=" + steve.hasCheckedContainerToday()
                + " pos=" + steve.m_20183_()
                + " inv=" + inventorySummary(steve)
                + professionSummary(steve));
    }

    private static String professionSummary(SteveEntity steve) {
        // The profession string is parsed with Profession.fromString. Any value without a case
        // here falls to default and adds nothing to the line.
        return switch (Profession.fromString(steve.getProfession())) {
            case FARMER -> " farmer{traded=" + steve.hasTradedToday()
                    + ",sell=" + steve.isNeedSellToday()
                    + ",buySeeds=" + steve.isNeedBuySeedsToday()
                    + ",buyBread=" + steve.isNeedBuyBreadToday()
                    + "}";
            case WORKER -> " worker{buyTrips=" + steve.getWorkshopBuyTripsToday()
                    + ",sellTrips=" + steve.getWorkshopSellTripsToday()
                    + "}";
            case MERCHANT -> " merchant{}";
            default -> "";
        };
    }

    private static String inventorySummary(SteveEntity steve) {
        List<String> parts = new ArrayList<>();
        appendItem(parts, steve, Items.f_42405_);
        appendItem(parts, steve, Items.f_42404_);
        appendItem(parts, steve, Items.f_42406_);
        appendItem(parts, steve, Items.f_42619_);
        appendItem(parts, steve, Items.f_42620_);
        appendItem(parts, steve, Items.f_42732_);
        // An empty result prints "-" so that the inv field is never blank.
        return parts.isEmpty() ? "-" : String.join(",", parts);
    }

    private static void appendItem(List<String> parts, SteveEntity steve, Item item) {
        int count = InventoryUtils.getCount(steve, item);
        // Items with a count of zero are left out, so the summary reads like
        // "<label>x12,<label>x3".
        if (count > 0) {
            parts.add(AIDebug.itemName(item) + "x" + count);
        }
    }
}
