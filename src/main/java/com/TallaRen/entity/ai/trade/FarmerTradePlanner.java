/*
 * Builds a farmer's request list at a merchant block. It can sell the carried wheat, buy seeds up
 * to the target count and buy food. Each step is decided on its own, in that order, so the list
 * holds between zero and three requests.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Items;

public class FarmerTradePlanner implements TradePlanner {

    private static final int TARGET_SEEDS = AIConfig.FARMER_TARGET_SEEDS;
    private static final int CARRIED_SELL_TRIGGER_WHEAT = AIConfig.FARMER_CARRIED_SELL_TRIGGER_WHEAT;

    @Override
    public List<TradeRequest> plan(SteveEntity trader, SteveEntity merchant, MerchantblockEntity merchantBlock) {
        List<TradeRequest> requests = new ArrayList<>();

        int carriedWheat = InventoryUtils.getCount(trader, Items.f_42405_);
        // Sells the whole carried amount when the daily sell flag is set or the count reaches the
        // personality-scaled trigger. The carriedWheat > 0 test keeps a zero-count sell out of the
        // list.
        if ((trader.isNeedSellToday() || hasCarriedWheatToSell(trader, carriedWheat)) && carriedWheat > 0) {
            requests.add(TradeRequest.sell(Items.f_42405_, carriedWheat));
        }

        int carriedSeeds = InventoryUtils.getSeedsCount(trader);
        int seedShortfall = Math.max(0, TARGET_SEEDS - carriedSeeds);
        if (trader.isNeedBuySeedsToday() && seedShortfall > 0) {
            String seedId = "minecraft:wheat_seeds";
            // A missing price reads as 0, which skips the money-shortfall marking below.
            int seedPrice = merchantBlock.getSellPrices().getOrDefault(seedId, 0);
            int quantity = PurchaseElasticity.adjustBuyQuantity(
                    seedShortfall,
                    merchantBlock,
                    seedId,
                    PurchaseType.ROUTINE);
            int affordable = BudgetPolicy.affordableQuantity(trader, PurchaseType.ROUTINE, seedPrice, quantity);
            // When not even one unit is affordable but a real price and quantity exist, the full
            // cost (seedPrice * quantity) is recorded with TradeMoneyFallback, and the buy is then
            // dropped.
            if (affordable <= 0 && seedPrice > 0 && quantity > 0) {
                TradeMoneyFallback.mark(trader, seedPrice * quantity);
            }
            quantity = Math.min(quantity, affordable);
            if (quantity > 0) {
                requests.add(TradeRequest.buy(Items.f_42404_, quantity));
            }
        }

        FoodPolicy.FoodBuyChoice food = FoodPolicy.chooseFoodToBuy(trader);
        // The food choice is computed even when the bread flag is off, but it is used only when
        // the flag is set.
        if (trader.isNeedBuyBreadToday() && food != null) {
            requests.add(TradeRequest.buy(food.item(), food.quantity()));
        }

        return requests;
    }

    /**
     * Returns false while the sell cooldown memory is valid. Otherwise the scaled trigger is
     * raised to at least 1, so a trigger that scales to 0 still needs one carried item.
     */
    private boolean hasCarriedWheatToSell(SteveEntity trader, int carriedWheat) {
        if (trader.getMemory().hasValid(MemoryKey.SELL_TO_MERCHANT_COOLDOWN)) {
            return false;
        }

        int trigger = PersonalityProfile.of(trader).scaleTradeTrigger(CARRIED_SELL_TRIGGER_WHEAT);
        return carriedWheat >= Math.max(1, trigger);
    }
}
