/*
 * Keeps a workshop worker stocked with recipe ingredients. Each daytime canStart call also
 * refreshes, at most once per cooldown, the purchase intents the workshop's town holds for this
 * entity. The goal starts when some ingredient falls below its restock trigger, the daily trip
 * limit and cooldown allow, and a merchant is remembered. Without money it marks a money fallback
 * request instead of starting. createPlan walks to the best merchant for the first missing
 * ingredient and hands buying to WorkshopTradeTask.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.WorkshopTradeTask;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.workshop.WorkshopRecipeHelper;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class WorkshopBuyMaterialsGoal implements Goal {

    private static final int MAX_BUY_TRIPS_PER_DAY    = AIConfig.WORKSHOP_MAX_BUY_TRIPS_PER_DAY;
    private static final int TARGET_CRAFT_BATCHES      = AIConfig.WORKSHOP_TARGET_CRAFT_BATCHES;
    /**
     * An ingredient is restocked once the carried amount falls below half of its target stock.
     */
    private static final double MATERIAL_RESTOCK_TRIGGER_RATIO = 0.5D;
    /**
     * Purchase intents aim to cover this many days of target stock.
     */
    private static final int PURCHASE_INTENT_DAYS_OF_STOCK = 3;
    /**
     * The shortage is spread over this many days, so each intent asks for about a third of it.
     */
    private static final int PURCHASE_INTENT_RESTOCK_DAYS = 3;
    private static final int PURCHASE_INTENT_MAX_QUANTITY = 64;
    /**
     * Lifetime passed to the town for each intent; it is renewed by each refresh.
     */
    private static final long PURCHASE_INTENT_TTL_TICKS = 48000L;
    /**
     * Minimum ticks between two intent refreshes.
     */
    private static final long PURCHASE_INTENT_REFRESH_TICKS = 1200L;

    @Override public String id() { return "workshop_buy_materials"; }
    @Override public int priority() { return 390; }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        // 当天已检查过容器后，刷新城镇中的采购意向。
        if (time >= 2000L && time < 12000L && steve.hasCheckedContainerToday()) {
            // Runs before the other checks, so intents are kept up to date even on calls where the
            // goal does not start.
            refreshPurchaseIntents(steve);
        }
        boolean baseReady = time >= 2000L && time < 12000L
                && steve.hasCheckedContainerToday()
                && !steve.getMemory().hasValid(MemoryKey.WORKSHOP_BUY_MATERIALS_COOLDOWN)
                && steve.getWorkshopBuyTripsToday() < PersonalityProfile.of(steve).scaleWorkTrips(MAX_BUY_TRIPS_PER_DAY)
                && needsMaterials(steve)
                && Goals.memoryPos(steve, MemoryKey.NEAREST_MERCHANT) != null;
        // With everything else ready but no money, mark a fallback for 64 and stay idle so the
        // money refill path can run first.
        if (baseReady && steve.getMoney() <= 0) {
            TradeMoneyFallback.mark(steve, 64);
            return false;
        }
        return baseReady;
    }

    @Override
    public boolean canContinue(SteveEntity steve) { return false; }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        BlockPos targetPos = bestMerchantPos(steve);
        if (targetPos != null) tasks.add(new MoveToTask(targetPos));
        tasks.add(new WorkshopTradeTask(WorkshopTradeTask.Mode.BUY_MATERIALS));
        return Plan.of(tasks);
    }

    private boolean needsMaterials(SteveEntity steve) {
        WorkshopblockEntity workshop = WorkshopRecipeHelper.getWorkshopBlock(steve);
        if (workshop == null) return false;
        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            for (java.util.Map.Entry<String, Integer> e : recipe.getIngredients().entrySet()) {
                ItemStack required = ItemStackKey.stackFromKey(e.getKey());
                // For a recipe needing 2 of an item with 4 target batches: target 8, trigger
                // ceil(8 × 0.5) = 4, so restocking starts when fewer than 4 are carried. The
                // Math.max calls keep both values at least one recipe's worth when the batch
                // setting is 0 or less.
                int targetStock = Math.max(e.getValue(), e.getValue() * TARGET_CRAFT_BATCHES);
                int triggerStock = Math.max(e.getValue(), (int) Math.ceil(targetStock * MATERIAL_RESTOCK_TRIGGER_RATIO));
                if (!required.m_41619_() && InventoryUtils.getCount(steve, required) < triggerStock) return true;
            }
        }
        return false;
    }

    private BlockPos bestMerchantPos(SteveEntity steve) {
        TradeRequest request = firstBuyRequest(steve);
        MerchantblockEntity merchant = request == null ? null : MerchantFinder.findBestMerchantBlock(steve, request);
        return merchant != null ? merchant.m_58899_() : Goals.memoryPos(steve, MemoryKey.NEAREST_MERCHANT);
    }

    /**
     * Uses the same thresholds as needsMaterials and returns a buy request for the first short
     * ingredient in recipe order.
     */
    private TradeRequest firstBuyRequest(SteveEntity steve) {
        WorkshopblockEntity workshop = WorkshopRecipeHelper.getWorkshopBlock(steve);
        if (workshop == null) return null;
        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            for (java.util.Map.Entry<String, Integer> e : recipe.getIngredients().entrySet()) {
                ItemStack required = ItemStackKey.stackFromKey(e.getKey());
                int targetStock = Math.max(e.getValue(), e.getValue() * TARGET_CRAFT_BATCHES);
                int triggerStock = Math.max(e.getValue(), (int) Math.ceil(targetStock * MATERIAL_RESTOCK_TRIGGER_RATIO));
                if (required.m_41619_()) continue;
                int current = InventoryUtils.getCount(steve, required);
                if (current >= triggerStock) continue;
                // Buys back up to the target, not the trigger: carrying 3 with target 8 gives a
                // request for 5.
                return TradeRequest.buy(required, Math.max(1, targetStock - current));
            }
        }
        return null;
    }

    /**
     * The cooldown is set only after the town is found and every ingredient is processed; early
     * returns leave it unset, so the lookup is retried on the next call.
     */
    private void refreshPurchaseIntents(SteveEntity steve) {
        if (steve.getMemory().hasValid(MemoryKey.PURCHASE_INTENT_REFRESH_COOLDOWN)) {
            return;
        }

        WorkshopblockEntity workshop = WorkshopRecipeHelper.getWorkshopBlock(steve);
        if (workshop == null || workshop.getTownPos() == null) {
            return;
        }

        BlockEntity be = steve.m_9236_().m_7702_(workshop.getTownPos());
        if (!(be instanceof TownblockEntity town)) {
            return;
        }

        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            for (java.util.Map.Entry<String, Integer> e : recipe.getIngredients().entrySet()) {
                ItemStack required = ItemStackKey.stackFromKey(e.getKey());
                required.m_41720_();
                String itemKey = ItemStackKey.keyOf(required);
                if (required.m_41619_() || itemKey.isBlank()) {
                    continue;
                }
                // Example with 2 per recipe and 4 batches: max(1, 8) × 3 = 24 desired; carrying 5
                // leaves a shortage of 19.
                int desiredStock = Math.max(1, e.getValue() * AIConfig.WORKSHOP_TARGET_CRAFT_BATCHES) * PURCHASE_INTENT_DAYS_OF_STOCK;
                int carried = InventoryUtils.getCount(steve, required);
                int shortage = desiredStock - carried;
                if (shortage <= 0) {
                    // Fully stocked ingredients have any intent this entity holds for them
                    // removed.
                    town.removePurchaseIntent(itemKey, steve.m_20148_());
                    continue;
                }

                // The shortage of 19 gives ceil(19 / 3) = 7 per intent, capped at 64 and at least
                // 1.
                int desiredQuantity = Math.min(PURCHASE_INTENT_MAX_QUANTITY,
                        Math.max(1, (int) Math.ceil(shortage / (double) PURCHASE_INTENT_RESTOCK_DAYS)));
                int referencePrice = preferredMarketPrice(steve, required, desiredQuantity);
                // 没有市场参考价时，以数量作为可接受的上限
                int maxAffordablePrice = referencePrice > 0 ? referencePrice : desiredQuantity;
                town.upsertPurchaseIntent(itemKey, steve.m_20148_(), steve.getSteveName(), desiredQuantity,
                        referencePrice, maxAffordablePrice, PURCHASE_INTENT_TTL_TICKS);
            }
        }

        steve.getMemory().set(MemoryKey.PURCHASE_INTENT_REFRESH_COOLDOWN, Boolean.TRUE, PURCHASE_INTENT_REFRESH_TICKS);
    }

    /**
     * Asks the best merchant for this buy request and returns that merchant's sell price for the
     * item, or 0 when there is no merchant, no key or no listed price.
     */
    private int preferredMarketPrice(SteveEntity steve, ItemStack stack, int quantity) {
        MerchantblockEntity merchant = MerchantFinder.findBestMerchantBlock(steve, TradeRequest.buy(stack, quantity));
        if (merchant == null) {
            return 0;
        }
        String itemKey = ItemStackKey.keyOf(stack);
        if (itemKey.isBlank()) {
            return 0;
        }
        return merchant.getSellPrices().getOrDefault(itemKey, 0);
    }
}
