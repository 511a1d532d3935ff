/*
 * Plans a daytime sale trip for workshop products. canStart requires the container check done
 * today, no valid sell cooldown memory, fewer trips today than a personality-scaled cap, at least
 * one recipe output that FoodPolicy lets Steve sell from what he holds, and a remembered nearest
 * merchant. The plan walks to the best merchant for the first sellable product, or to the
 * remembered nearest merchant, then runs WorkshopTradeTask in SELL_PRODUCTS mode, which does the
 * selling itself.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.WorkshopTradeTask;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.workshop.WorkshopRecipeHelper;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Selective sale trip for craftables that Steve does not consume personally. */
public class WorkshopSellProductsGoal implements Goal {
    /**
     * Base daily cap; canStart passes it through PersonalityProfile.scaleWorkTrips before
     * comparing it with getWorkshopSellTripsToday.
     */
    private static final int MAX_SELL_TRIPS_PER_DAY = AIConfig.WORKSHOP_MAX_SELL_TRIPS_PER_DAY;

    @Override public String id() { return "workshop_sell_products"; }
    /**
     * 410, above the 360 of WorkshopWorkGoal.
     */
    @Override public int priority() { return 410; }

    @Override
    public boolean canStart(SteveEntity steve, long dayTime) {
        // Window is 2000 inclusive to 12000 exclusive: 11999 passes, 12000 fails. The && chain
        // short-circuits, so the recipe scan in hasProducts runs only once the time, container,
        // cooldown and trip checks have passed.
        return dayTime >= 2000L && dayTime < 12000L
                && steve.hasCheckedContainerToday()
                && !steve.getMemory().hasValid(MemoryKey.SELL_TO_MERCHANT_COOLDOWN)
                && steve.getWorkshopSellTripsToday() < PersonalityProfile.of(steve).scaleWorkTrips(MAX_SELL_TRIPS_PER_DAY)
                && hasProducts(steve)
                && Goals.memoryPos(steve, MemoryKey.NEAREST_MERCHANT) != null;
    }

    /**
     * Always false.
     */
    @Override public boolean canContinue(SteveEntity steve) { return false; }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        // When this is null the plan holds only the trade task, started wherever Steve stands;
        // that happens if no best merchant is found and NEAREST_MERCHANT memory has no position by
        // now.
        BlockPos merchant = bestMerchantPos(steve);
        if (merchant != null) tasks.add(new MoveToTask(merchant));
        tasks.add(new WorkshopTradeTask(WorkshopTradeTask.Mode.SELL_PRODUCTS));
        return Plan.of(tasks);
    }

    /**
     * Walks recipes in getRecipesSorted order and stops at the first output with a positive
     * sellable count; a missing workshop or a recipe whose output stack fails m_41619_ contributes
     * nothing.
     */
    private boolean hasProducts(SteveEntity steve) {
        WorkshopblockEntity workshop = WorkshopRecipeHelper.getWorkshopBlock(steve);
        if (workshop == null) return false;
        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            ItemStack out = ItemStackKey.stackFromKey(recipe.getOutput());
            if (out.m_41619_()) continue;
            Item item = out.m_41720_();
            // The held count goes to FoodPolicy, which returns how many of those may be sold; a
            // result of 0 leaves the product out.
            int have = InventoryUtils.getCount(steve, out);
            if (FoodPolicy.sellableWorkshopProductCount(steve, item, have) > 0) return true;
        }
        return false;
    }

    /**
     * The merchant is ranked by the first sellable product alone, even if the trade task later
     * sells other products there.
     */
    private BlockPos bestMerchantPos(SteveEntity steve) {
        TradeRequest request = firstSellRequest(steve);
        MerchantblockEntity merchant = request == null ? null : MerchantFinder.findBestMerchantBlock(steve, request);
        return merchant != null ? merchant.m_58899_() : Goals.memoryPos(steve, MemoryKey.NEAREST_MERCHANT);
    }

    /**
     * Repeats the hasProducts scan but keeps the count: if Steve holds 12 of an output and
     * FoodPolicy returns 5, the result is TradeRequest.sell(out, 5). Returns null when nothing is
     * sellable or there is no workshop.
     */
    private TradeRequest firstSellRequest(SteveEntity steve) {
        WorkshopblockEntity workshop = WorkshopRecipeHelper.getWorkshopBlock(steve);
        if (workshop == null) return null;
        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            ItemStack out = ItemStackKey.stackFromKey(recipe.getOutput());
            if (out.m_41619_()) continue;
            Item item = out.m_41720_();
            int have = InventoryUtils.getCount(steve, out);
            int extra = FoodPolicy.sellableWorkshopProductCount(steve, item, have);
            if (extra > 0) return TradeRequest.sell(out, extra);
        }
        return null;
    }
}
