/*
 * Decides in a single tick whether a farmer should sell wheat, buy seeds or buy food today, and
 * stores the three flags on the entity. Carried counts come from the inventory and home counts
 * from memory, with 0 when unknown. Each AIConfig threshold is scaled by the entity's
 * PersonalityProfile. Once hasTradedToday is true, all three flags come out false.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;

import net.minecraft.world.item.Items;

public class DecideFarmerTradeIntentTask implements AITask {
    private static final int SELL_TRIGGER_WHEAT = AIConfig.FARMER_SELL_TRIGGER_WHEAT;
    private static final int CARRIED_SELL_TRIGGER_WHEAT = AIConfig.FARMER_CARRIED_SELL_TRIGGER_WHEAT;
    private static final int MIN_CARRIED_SEEDS = AIConfig.FARMER_MIN_CARRIED_SEEDS;
    private static final int MIN_HOME_SEEDS = AIConfig.FARMER_MIN_HOME_SEEDS;

    private boolean done;

    @Override
    public void start(SteveEntity steve) {
        done = false;
    }

    @Override
    public void tick(SteveEntity steve) {
        int carriedWheat = InventoryUtils.getCount(steve, Items.f_42405_);
        int carriedSeeds = InventoryUtils.getSeedsCount(steve);
        int carriedFood = FoodPolicy.carriedFoodCount(steve);
        int homeWheat = steve.getMemory().get(MemoryKey.HOME_WHEAT_COUNT, Integer.class).orElse(0);
        int homeSeeds = steve.getMemory().get(MemoryKey.HOME_SEED_COUNT, Integer.class).orElse(0);
        PersonalityProfile profile = PersonalityProfile.of(steve);

        // Either stock alone can trigger a sale, using >=; home wheat missing from memory counts
        // as 0, so it never triggers a sale on its own.
        boolean shouldSellToday = !steve.hasTradedToday()
                && (homeWheat >= profile.scaleTradeTrigger(SELL_TRIGGER_WHEAT)
                || carriedWheat >= profile.scaleTradeTrigger(CARRIED_SELL_TRIGGER_WHEAT));
        // Seeds are bought only when both the carried and the home seeds fall below their scaled
        // targets, so a well-stocked home blocks buying; home seeds missing from memory count as 0
        // and so as low.
        boolean shouldBuySeedsToday = !steve.hasTradedToday()
                && carriedSeeds < profile.scaleSupplyTarget(MIN_CARRIED_SEEDS)
                && homeSeeds < profile.scaleSupplyTarget(MIN_HOME_SEEDS);
        boolean shouldBuyFoodToday = !steve.hasTradedToday()
                && carriedFood < profile.scaleSupplyTarget(AIConfig.FOOD_MIN_CARRIED);

        // Each run overwrites all three flags, so a false result clears an earlier true.
        steve.setNeedSellToday(shouldSellToday);
        steve.setNeedBuySeedsToday(shouldBuySeedsToday);
        steve.setNeedBuyBreadToday(shouldBuyFoodToday);

        AIDebug.log(steve, "农民交易意图定案 家里小麦=" + homeWheat + " 身上小麦=" + carriedWheat
                + " 身上种子=" + carriedSeeds + " 身上食物=" + carriedFood + " 家里种子=" + homeSeeds + " 今天卖出=" + shouldSellToday + " 今天买种子=" + shouldBuySeedsToday + " 今天买食物=" + shouldBuyFoodToday);
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
