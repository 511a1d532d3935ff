/*
 * Picks the single most attractive buy-low, sell-high trade between two merchant blocks in the
 * same town for a Steve who is not a merchant. findOpportunity first caps what may be spent. For
 * each item a source merchant sells, it checks the loop guard and the sellable stock, then tries
 * every other merchant in the same town that buys that item. Each pairing is sized with
 * maxQuantity, filtered by meetsProfitThreshold and ranked by a score, and the best pairing is
 * returned as an Opportunity record. The record later builds the buy and sell TradeRequests.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.personality.Personality;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.MerchantFinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public final class ArbitrageStrategy {

    private ArbitrageStrategy() {
    }

    /**
     * Returns null when arbitrage is disabled, the trader is a merchant, nothing is spendable,
     * fewer than two merchants are found, or no pairing passes the quantity and profit checks.
     */
    public static Opportunity findOpportunity(SteveEntity steve) {
        if (!AIConfig.ARBITRAGE_ENABLED || Profession.fromString(steve.getProfession()) == Profession.MERCHANT) {
            return null;
        }

        // Spending is the smaller of the speculative budget and the money above
        // ARBITRAGE_MIN_IDLE_MONEY. For example, money 100, a speculative budget of 60 and an idle
        // floor of 50 give min(60, 50) = 50; the inner Math.max stops the second term from going
        // negative.
        int spendableMoney = Math.min(
                BudgetPolicy.spendableMoney(steve, PurchaseType.SPECULATIVE),
                Math.max(0, steve.getMoney() - AIConfig.ARBITRAGE_MIN_IDLE_MONEY));
        if (spendableMoney <= 0) {
            return null;
        }

        List<MerchantblockEntity> merchants = MerchantFinder.findMerchantBlocksForTrading(steve);
        // A trade needs a distinct source and target, so a single merchant can never yield a
        // pairing.
        if (merchants.size() < 2) {
            return null;
        }

        Opportunity best = null;
        double bestScore = Double.NEGATIVE_INFINITY;

        for (MerchantblockEntity source : merchants) {
            // Stock is read from the bound SteveEntity and targets are matched by town, so a
            // source without either is unusable.
            if (!(source.getBoundEntity() instanceof SteveEntity sourceMerchant) || source.getTownPos() == null) {
                continue;
            }
            for (String itemId : source.getSellPrices().keySet()) {
                // Tested before any pricing work, in the BUY direction from the trader to the
                // source merchant.
                if (isLoopBlocked(steve, sourceMerchant, source, itemId, TradeRequest.Type.BUY)) {
                    continue;
                }
                ItemStack stack = ItemStackKey.stackFromKey(itemId);
                if (stack.m_41619_()) {
                    continue;
                }

                int buyPrice = source.getSellPrices().getOrDefault(itemId, 0);
                if (buyPrice <= 0) {
                    continue;
                }
                // Uses the count FoodPolicy allows to be sold, derived from the merchant's raw
                // inventory count, rather than the raw count itself.
                int sourceStock = FoodPolicy.sellableMerchantStockCount(
                        sourceMerchant,
                        stack,
                        InventoryUtils.getCount(sourceMerchant, stack));
                if (sourceStock <= 0) {
                    continue;
                }

                // Only resell to another merchant in the same town
                for (MerchantblockEntity target : merchants) {
                    if (source == target || target.getTownPos() == null
                            || !source.getTownPos().equals(target.getTownPos())
                            || !(target.getBoundEntity() instanceof SteveEntity targetMerchant)) {
                        continue;
                    }

                    // A missing or non-positive buy price means this target will not take the
                    // item.
                    int sellPrice = target.getBuyPrices().getOrDefault(itemId, 0);
                    if (sellPrice <= 0) {
                        continue;
                    }
                    if (isLoopBlocked(steve, targetMerchant, target, itemId, TradeRequest.Type.SELL)) {
                        continue;
                    }

                    // Example: source stock 30, trader budget 12, target budget 20 and target
                    // capacity 8 with a per-trip cap of 16 give 8 units.
                    int quantity = maxQuantity(steve, targetMerchant, target, itemId, buyPrice, sellPrice, sourceStock, spendableMoney);
                    if (quantity <= 0) {
                        continue;
                    }

                    // Tax is added only to the purchase, at the source town's rate; revenue is the
                    // plain quantity times the target's buy price. For example, 10 units bought at
                    // 4 cost paidTotal(40, rate), and selling them at 6 brings in 60.
                    int purchaseCost = TradeTax.paidTotal(quantity * buyPrice, source.getTownTaxRate());
                    int revenue = quantity * sellPrice;
                    int profit = revenue - purchaseCost;
                    if (!meetsProfitThreshold(steve, profit, purchaseCost)) {
                        continue;
                    }

                    // Favour absolute profit and margin, penalise travel distance
                    double score = profit
                            + (profit / Math.max(1.0D, (double) purchaseCost)) * 100.0D
                            - Math.sqrt(source.m_58899_().m_123331_(steve.m_20183_()))
                            - Math.sqrt(source.m_58899_().m_123331_(target.m_58899_()));
                    // The strict comparison keeps the first of several equally scored pairings.
                    if (score > bestScore) {
                        best = new Opportunity(
                                source.m_58899_(),
                                target.m_58899_(),
                                stack,
                                quantity,
                                buyPrice,
                                sellPrice,
                                profit);
                        bestScore = score;
                    }
                }
            }
        }

        return best;
    }

    /**
     * Without a level, gameTime stays at -1 and the guard is never consulted, so the pairing is
     * treated as not blocked.
     */
    private static boolean isLoopBlocked(
            SteveEntity trader,
            SteveEntity merchant,
            MerchantblockEntity merchantBlock,
            String itemId,
            TradeRequest.Type requestType) {
        long gameTime = merchantBlock.m_58904_() != null ? merchantBlock.m_58904_().m_46467_() : -1L;

        return gameTime >= 0L && TradeLoopGuard.isBlocked(
                merchantBlock,
                trader.m_20148_(),
                merchant.m_20148_(),
                itemId,
                requestType,
                gameTime);
    }

    /**
     * Both budgets go through TradeTax.maxAffordableQuantity with the same town tax rate. maxUnits
     * is at least 1 even when the configured cap is zero or negative, and the result is the
     * minimum of all five limits.
     */
    private static int maxQuantity(
            SteveEntity trader,
            SteveEntity targetMerchant,
            MerchantblockEntity target,
            String itemId,
            int buyPrice,
            int sellPrice,
            int sourceStock,
            int spendableMoney) {
        int maxUnits = Math.max(1, AIConfig.ARBITRAGE_MAX_UNITS_PER_TRIP);
        int traderBudget = TradeTax.maxAffordableQuantity(spendableMoney, buyPrice, maxUnits, target.getTownTaxRate());
        int targetBudget = TradeTax.maxAffordableQuantity(targetMerchant.getMoney(), sellPrice, maxUnits, target.getTownTaxRate());
        int targetCapacity = target.getRemainingBuyCapacity(itemId);
        return Math.min(Math.min(sourceStock, traderBudget), Math.min(targetBudget, Math.min(targetCapacity, maxUnits)));
    }

    /**
     * Rejects any trade with a non-positive profit or cost. Both thresholds scale with the
     * personality multiplier. Example: a minimum profit of 5, a rate of 0.1 and a multiplier of
     * 1.5 give minMoney ceil(7.5) = 8 and minRate 0.15, so a cost of 40 needs a profit of at least
     * max(8, 6) = 8.
     */
    private static boolean meetsProfitThreshold(SteveEntity steve, int profit, int purchaseCost) {
        if (profit <= 0 || purchaseCost <= 0) {
            return false;
        }

        double multiplier = personalityProfitMultiplier(steve.getPersonalityType());
        int minMoney = (int) Math.ceil(AIConfig.ARBITRAGE_MIN_PROFIT_MONEY * multiplier);
        double minRate = AIConfig.ARBITRAGE_MIN_PROFIT_RATE * multiplier;
        return profit >= Math.max(1, minMoney) && profit >= purchaseCost * minRate;
    }

    private static double personalityProfitMultiplier(Personality personality) {
        return PersonalityProfile.of(personality).arbitrageProfitMultiplier();
    }

    public record Opportunity(
            BlockPos buyMerchantPos,
            BlockPos sellMerchantPos,
            ItemStack stack,
            int quantity,
            int buyPrice,
            int sellPrice,
            int expectedProfit) {

        /**
         * Stores a copy with its count set to 1, so the record keeps an item template that does
         * not share the caller's stack; the amount lives only in quantity.
         */
        public Opportunity {
            stack = stack.m_41777_();
            if (!stack.m_41619_()) {
                stack.m_41764_(1);
            }
        }

        public TradeRequest buyRequest() {
            return TradeRequest.buy(stack, quantity);
        }

        /**
         * Clamps the requested amount to between 1 and the planned quantity; with quantity 8, a
         * request for 0 becomes 1 and a request for 12 becomes 8.
         */
        public TradeRequest sellRequest(int sellQuantity) {
            return TradeRequest.sell(stack, Math.max(1, Math.min(quantity, sellQuantity)));
        }
    }
}
