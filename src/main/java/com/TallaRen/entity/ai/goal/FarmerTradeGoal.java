/*
 * Decides when a farmer walks to a merchant and trades once, between 2000 and 12000 after the
 * morning container check. A trade intent must be executable: selling carried wheat, or buying
 * seeds or food with money. After the day's trade, only a dynamic sell, meaning enough carried
 * wheat outside the sell cooldown, allows another. createPlan asks firstRequest for the most
 * urgent request and lets MerchantFinder pick a merchant for it, falling back to the remembered
 * nearest merchant. The start check additionally needs that remembered merchant.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.TradeOnceTask;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;

public class FarmerTradeGoal implements Goal {
    /**
     * The base trigger is scaled by the entity's personality before use in hasCarriedWheatToSell.
     */
    private static final int CARRIED_SELL_TRIGGER_WHEAT = AIConfig.FARMER_CARRIED_SELL_TRIGGER_WHEAT;

    @Override
    public String id() {
        return "farmer_trade";
    }

    @Override
    public int priority() {
        return 400;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        if (!(time >= 2000L && time < 12000L && steve.hasCheckedContainerToday())) {
            return false;
        }

        boolean dynamicSell = hasCarriedWheatToSell(steve);

        // Once the day's trade is done, only a dynamic sell lets the goal start again.
        if (steve.hasTradedToday() && !dynamicSell) {
            return false;
        }

        // hasExecutableTradeIntent can mark the money fallback as a side effect, even when this
        // check fails.
        boolean wantsTrade = hasExecutableTradeIntent(steve);

        if (!wantsTrade) {
            return false;
        }

        boolean hasMerchant = Goals.memoryPos(steve, MemoryKey.NEAREST_MERCHANT) != null;
        // Starting requires a remembered nearest merchant, even though createPlan may route to a
        // different merchant.
        boolean canStart = hasMerchant;

        // floorMod keeps the result in 0 to 99, so the debug line fires only when the sum is a
        // multiple of 100, about one tick in 100.
        if (Math.floorMod(steve.m_9236_().m_46467_() + steve.m_19879_(), 100) == 0) {
            AIDebug.log(
                    steve,
                    "农民交易判定 时间合法=true 想卖或想买=" + wantsTrade
                            + " 找到商人=" + hasMerchant
                            + " 可开始交易=" + canStart
            );
        }

        return canStart;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        // This mirrors canStart's daily-trade rule without the time window or the merchant check.
        return (!steve.hasTradedToday() || hasCarriedWheatToSell(steve))
                && hasExecutableTradeIntent(steve);
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        BlockPos merchantPos = bestMerchantPos(steve);

        if (merchantPos != null) {
            tasks.add(new MoveToTask(merchantPos));
        }

        // TradeOnceTask is queued even when no merchant position was found, in which case there is
        // no move before it.
        tasks.add(new TradeOnceTask());
        return Plan.of(tasks);
    }

    private BlockPos bestMerchantPos(SteveEntity steve) {
        TradeRequest request = firstRequest(steve);
        // With no request, or when no merchant suits it, the remembered nearest merchant is used,
        // which can also be null.
        MerchantblockEntity merchant = request == null ? null : MerchantFinder.findBestMerchantBlock(steve, request);
        return merchant != null ? merchant.m_58899_() : Goals.memoryPos(steve, MemoryKey.NEAREST_MERCHANT);
    }

    /**
     * Requests are checked in a fixed order: selling wheat, then buying one seed item, then buying
     * one food item. For example, a farmer who needs to sell and carries 20 wheat gets a sell
     * request for all 20, even if seeds are also needed.
     */
    private TradeRequest firstRequest(SteveEntity steve) {
        int wheat = InventoryUtils.getCount(steve, Items.f_42405_);

        if ((steve.isNeedSellToday() || hasCarriedWheatToSell(steve)) && wheat > 0) {
            return TradeRequest.sell(Items.f_42405_, wheat);
        }

        if (steve.isNeedBuySeedsToday() && steve.getMoney() > 0) {
            return TradeRequest.buy(Items.f_42404_, 1);
        }

        if (steve.isNeedBuyBreadToday() && steve.getMoney() > 0) {
            FoodPolicy.FoodBuyChoice food = FoodPolicy.chooseFoodToBuy(steve);
            // A null food choice yields no request, so bestMerchantPos falls back to the nearest
            // merchant.
            return food != null ? TradeRequest.buy(food.item(), 1) : null;
        }

        return null;
    }

    private boolean hasExecutableTradeIntent(SteveEntity steve) {
        // Selling is checked first, so a farmer with no money can still trade when carrying wheat
        // to sell.
        if ((steve.isNeedSellToday() || hasCarriedWheatToSell(steve))
                && InventoryUtils.getCount(steve, Items.f_42405_) > 0) {
            return true;
        }

        if (steve.getMoney() <= 0) {
            // With no money and a pending seed or food need, the fallback is marked with 64 before
            // refusing, and the same mark repeats on each call that reaches here.
            if (steve.isNeedBuySeedsToday()
                    || (steve.isNeedBuyBreadToday() && FoodPolicy.needsFood(steve))) {
                TradeMoneyFallback.mark(steve, 64);
            }

            return false;
        }

        if (steve.isNeedBuySeedsToday()) {
            return true;
        }

        // Food counts only when FoodPolicy can name something to buy, matching the food branch of
        // firstRequest.
        return steve.isNeedBuyBreadToday() && FoodPolicy.chooseFoodToBuy(steve) != null;
    }

    private boolean hasCarriedWheatToSell(SteveEntity steve) {
        // While the sell cooldown is active, carried wheat never triggers a dynamic sell.
        if (steve.getMemory().hasValid(MemoryKey.SELL_TO_MERCHANT_COOLDOWN)) {
            return false;
        }

        int carriedWheat = InventoryUtils.getCount(steve, Items.f_42405_);
        int trigger = PersonalityProfile.of(steve).scaleTradeTrigger(CARRIED_SELL_TRIGGER_WHEAT);
        // The floor of 1 means a scaled trigger of 0 or less still needs at least one wheat.
        return carriedWheat >= Math.max(1, trigger);
    }
}
