/*
 * Chooses one speculative trade for a Steve who is not a merchant, using each merchant block's
 * current, previous and average prices. findOpportunity tries, in order, selling into a price peak
 * that has begun to fall, buying at a low that has begun to rise, and panic buying on a sustained
 * rise with demand behind it. It returns the first that yields a result. Each search scans every
 * merchant block returned by MerchantFinder and keeps its best candidate. An Opportunity record
 * carries the ready TradeRequest, the merchant position and a one-item template stack.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ContainerUtils;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.MerchantFinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class HoardingStrategy {

    /**
     * Base ratios to the average price, before personality adjustment: buy below about 0.7 of the
     * average and sell above about 1.3 of it.
     */
    private static final double BUY_AVERAGE_MULTIPLIER = 0.70D;
    private static final double SELL_AVERAGE_MULTIPLIER = 1.30D;

    private HoardingStrategy() {
    }

    /**
     * Order sets priority: any qualifying sale wins over every buy, and a value buy wins over a
     * panic buy. Null means none of the three searches found anything.
     */
    public static Opportunity findOpportunity(SteveEntity steve) {
        if (!AIConfig.HOARDING_STRATEGY_ENABLED || Profession.fromString(steve.getProfession()) == Profession.MERCHANT) {
            return null;
        }

        PersonalityProfile profile = PersonalityProfile.of(steve);
        Opportunity sell = findSellOpportunity(steve);
        if (sell != null) {
            return sell;
        }

        Opportunity valueBuy = findBuyOpportunity(steve, profile);
        if (valueBuy != null) {
            return valueBuy;
        }

        return findPanicBuyOpportunity(steve, profile);
    }

    /**
     * A candidate must be priced below average times the threshold and strictly above yesterday's
     * price. A missing yesterday price defaults to the current one, which fails that test.
     * Example: average 10 and threshold 0.7 require a price below 7; yesterday 5 and today 6
     * qualifies, but today 5 does not.
     */
    private static Opportunity findBuyOpportunity(SteveEntity steve, PersonalityProfile profile) {
        int spendableMoney = BudgetPolicy.spendableMoney(steve, PurchaseType.SPECULATIVE);
        if (spendableMoney <= 0) {
            return null;
        }

        Opportunity best = null;
        for (MerchantblockEntity merchant : MerchantFinder.findMerchantBlocksForTrading(steve)) {
            if (!(merchant.getBoundEntity() instanceof SteveEntity merchantSteve)) {
                continue;
            }

            for (String itemId : merchant.getSellPrices().keySet()) {
                ItemStack stack = stackFromKey(itemId);
                if (stack.m_41619_()) {
                    continue;
                }

                int currentPrice = merchant.getSellPrices().getOrDefault(itemId, 0);
                int yesterdayPrice = merchant.getYesterdaySellPrices().getOrDefault(itemId, currentPrice);
                double averagePrice = merchant.getAverageSellPrice(itemId);
                if (currentPrice <= 0 || averagePrice <= 0.0D) {
                    continue;
                }

                // Buy when the price is well below average and has started rising again
                double buyThreshold = profile.buyAverageThreshold(BUY_AVERAGE_MULTIPLIER);
                if (currentPrice >= averagePrice * buyThreshold || currentPrice <= yesterdayPrice) {
                    continue;
                }

                // The stockpile counts home containers plus carried items. room goes negative once
                // the stockpile exceeds maxStock, which pulls idealQuantity below zero.
                int stockpiled = ContainerUtils.getItemCountInHome(steve, stack)
                        + InventoryUtils.getCount(steve, stack);
                int maxStock = (int) Math.round(AIConfig.HOARDING_MAX_HOME_STOCK
                        * profile.hoardingTendencyMultiplier());
                int room = maxStock - stockpiled;
                int merchantStock = FoodPolicy.sellableMerchantStockCount(
                        merchantSteve,
                        stack,
                        InventoryUtils.getCount(merchantSteve, stack));
                // The per-trip cap scales with the hoarding multiplier and is at least 1.
                int maxUnits = Math.max(1, (int) Math.round(AIConfig.HOARDING_MAX_UNITS_PER_TRIP
                        * profile.hoardingTendencyMultiplier()));
                int idealQuantity = Math.min(room, Math.min(merchantStock, maxUnits));
                int elasticQuantity = PurchaseElasticity.adjustBuyQuantity(
                        idealQuantity,
                        merchant,
                        itemId,
                        PurchaseType.SPECULATIVE);
                // Affordability is judged against the speculative budget at the current sell
                // price, after the elasticity adjustment.
                int affordable = TradeTax.maxAffordableQuantity(spendableMoney, currentPrice, elasticQuantity);
                int quantity = Math.min(elasticQuantity, affordable);
                if (quantity <= 0) {
                    continue;
                }

                Opportunity candidate = new Opportunity(
                        TradeRequest.buy(stack, quantity),
                        merchant.m_58899_(),
                        stack,
                        quantity);
                // Keeps the cheapest unit price across all merchants and items. best.unitPrice
                // repeats the merchant search and looks the price up again by position; it returns
                // 0 if that merchant is not found, and then no later candidate can replace best.
                if (best == null || currentPrice < best.unitPrice(steve)) {
                    best = candidate;
                }
            }
        }

        return best;
    }

    /**
     * Requires at least requiredRisingDays consecutive price rises, a price no higher than average
     * times maxAverageMultiplier, and demand pressure of at least requiredDemand. All three
     * thresholds come from the personality profile.
     */
    private static Opportunity findPanicBuyOpportunity(SteveEntity steve, PersonalityProfile profile) {
        if (!AIConfig.HOARDING_PANIC_ENABLED) {
            return null;
        }

        int spendableMoney = BudgetPolicy.spendableMoney(steve, PurchaseType.SPECULATIVE);
        if (spendableMoney <= 0) {
            return null;
        }

        Opportunity best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        int requiredRisingDays = profile.panicRisingDays(AIConfig.HOARDING_PANIC_MIN_RISING_DAYS);
        int requiredDemand = profile.panicDemandThreshold(AIConfig.HOARDING_PANIC_MIN_DEMAND);
        double maxAverageMultiplier = profile.panicMaxAverageMultiplier(AIConfig.HOARDING_PANIC_MAX_AVERAGE_MULTIPLIER);

        for (MerchantblockEntity merchant : MerchantFinder.findMerchantBlocksForTrading(steve)) {
            if (!(merchant.getBoundEntity() instanceof SteveEntity merchantSteve)) {
                continue;
            }

            for (String itemId : merchant.getSellPrices().keySet()) {
                ItemStack stack = stackFromKey(itemId);
                if (stack.m_41619_()) {
                    continue;
                }

                int currentPrice = merchant.getSellPrices().getOrDefault(itemId, 0);
                double averagePrice = merchant.getAverageSellPrice(itemId);
                if (currentPrice <= 0 || averagePrice <= 0.0D) {
                    continue;
                }

                int risingDays = consecutiveRisingDays(merchant.getSellPriceHistory(itemId));
                if (risingDays < requiredRisingDays) {
                    continue;
                }
                if (currentPrice > averagePrice * maxAverageMultiplier) {
                    continue;
                }

                int demandPressure = demandPressure(merchant, itemId);
                if (demandPressure < requiredDemand) {
                    continue;
                }

                int stockpiled = ContainerUtils.getItemCountInHome(steve, stack)
                        + InventoryUtils.getCount(steve, stack);
                int maxStock = (int) Math.round(AIConfig.HOARDING_MAX_HOME_STOCK
                        * profile.hoardingTendencyMultiplier());
                int room = maxStock - stockpiled;
                int merchantStock = FoodPolicy.sellableMerchantStockCount(
                        merchantSteve,
                        stack,
                        InventoryUtils.getCount(merchantSteve, stack));
                // Uses the smaller of the normal and panic per-trip limits, scaled by both the
                // hoarding and panic multipliers, and never below 1.
                int maxUnits = Math.max(1, (int) Math.round(Math.min(
                        AIConfig.HOARDING_MAX_UNITS_PER_TRIP,
                        AIConfig.HOARDING_PANIC_MAX_UNITS_PER_TRIP)
                        * profile.hoardingTendencyMultiplier()
                        * profile.panicQuantityMultiplier()));
                // Example: maxUnits 10 and pressure 14 give a bonus of min(10, max(1, 3)) = 3 on a
                // base of max(1, 5) = 5, so at most 8 units before room and merchant stock apply.
                // Pressure below 4 still gives a bonus of 1.
                int pressureBonus = Math.min(maxUnits, Math.max(1, demandPressure / 4));
                int idealQuantity = Math.min(room, Math.min(merchantStock, Math.max(1, maxUnits / 2) + pressureBonus));
                int elasticQuantity = PurchaseElasticity.adjustBuyQuantity(
                        idealQuantity,
                        merchant,
                        itemId,
                        PurchaseType.SPECULATIVE);
                int affordable = TradeTax.maxAffordableQuantity(spendableMoney, currentPrice, elasticQuantity);
                int quantity = Math.min(elasticQuantity, affordable);
                if (quantity <= 0) {
                    continue;
                }

                // Rising days weigh most. Example: 3 rising days, pressure 14, a cap multiplier of
                // 1.2 and a price ratio of 1.0 give 300 + 140 + 20 = 460.
                double priceRatio = currentPrice / averagePrice;
                double score = risingDays * 100.0D
                        + demandPressure * 10.0D
                        + Math.max(0.0D, maxAverageMultiplier - priceRatio) * 100.0D;
                Opportunity candidate = new Opportunity(
                        TradeRequest.buy(stack, quantity),
                        merchant.m_58899_(),
                        stack,
                        quantity);
                if (score > bestScore) {
                    best = candidate;
                    bestScore = score;
                }
            }
        }

        return best;
    }

    /**
     * A candidate must be priced above average times the threshold and strictly below yesterday's
     * buy price. Example: average 10 and threshold 1.3 require more than 13; yesterday 16 and
     * today 15 qualifies.
     */
    private static Opportunity findSellOpportunity(SteveEntity steve) {
        PersonalityProfile profile = PersonalityProfile.of(steve);
        Opportunity best = null;
        for (MerchantblockEntity merchant : MerchantFinder.findMerchantBlocksForTrading(steve)) {
            if (!(merchant.getBoundEntity() instanceof SteveEntity merchantSteve)) {
                continue;
            }

            for (String itemId : merchant.getBuyPrices().keySet()) {
                ItemStack stack = stackFromKey(itemId);
                if (stack.m_41619_()) {
                    continue;
                }

                int currentPrice = merchant.getBuyPrices().getOrDefault(itemId, 0);
                int yesterdayPrice = merchant.getYesterdayBuyPrices().getOrDefault(itemId, currentPrice);
                double averagePrice = merchant.getAverageBuyPrice(itemId);
                if (currentPrice <= 0 || averagePrice <= 0.0D) {
                    continue;
                }

                // Sell when the price is well above average and has started falling
                double sellThreshold = profile.sellAverageThreshold(SELL_AVERAGE_MULTIPLIER);
                if (currentPrice <= averagePrice * sellThreshold || currentPrice >= yesterdayPrice) {
                    continue;
                }

                int carriedSellable = FoodPolicy.sellablePersonalStockCount(
                        steve,
                        stack,
                        InventoryUtils.getCount(steve, stack));
                // Items passing the m_41472_ check offer only the FoodPolicy-sellable carried
                // count. Other items offer home storage plus the carried amount.
                int available = stack.m_41720_().m_41472_()
                        ? carriedSellable
                        : ContainerUtils.getItemCountInHome(steve, stack)
                        + InventoryUtils.getCount(steve, stack);
                int maxUnits = Math.max(1, (int) Math.round(AIConfig.HOARDING_MAX_UNITS_PER_TRIP
                        * profile.hoardingTendencyMultiplier()));
                // Quantity is limited by what the merchant can pay at the current price, up to the
                // per-trip cap.
                int merchantBudget = TradeTax.maxAffordableQuantity(merchantSteve.getMoney(), currentPrice, maxUnits);
                int quantity = Math.min(available, merchantBudget);
                if (quantity <= 0) {
                    continue;
                }

                Opportunity candidate = new Opportunity(
                        TradeRequest.sell(stack, quantity),
                        merchant.m_58899_(),
                        stack,
                        quantity);
                // Keeps the highest price across all merchants and items, looked up again through
                // unitPrice in the same way as the value-buy search.
                if (best == null || currentPrice > best.unitPrice(steve)) {
                    best = candidate;
                }
            }
        }

        return best;
    }

    private static ItemStack stackFromKey(String itemId) {
        return ItemStackKey.stackFromKey(itemId);
    }

    /**
     * Walks back from the newest (last) entry and counts strict rises until the first non-rise.
     * Example: [5, 7, 6, 8, 9] counts 9 > 8 and 8 > 6, then stops at 6 <= 7, giving 2. Null or
     * fewer than two entries give 0.
     */
    private static int consecutiveRisingDays(List<Integer> history) {
        if (history == null || history.size() < 2) {
            return 0;
        }

        int rising = 0;
        for (int i = history.size() - 1; i > 0; i--) {
            int current = history.get(i);
            int previous = history.get(i - 1);
            if (current <= previous) {
                break;
            }
            rising++;
        }
        return rising;
    }

    /**
     * Adds unmet buy demand, unaffordable demand and today's sales for the item, counting each
     * missing entry as 0.
     */
    private static int demandPressure(MerchantblockEntity merchant, String itemId) {
        return merchant.getUnmetBuyDemand().getOrDefault(itemId, 0)
                + merchant.getUnaffordableDemand().getOrDefault(itemId, 0)
                + merchant.getTodaySold().getOrDefault(itemId, 0);
    }

    public record Opportunity(
            TradeRequest request,
            BlockPos merchantPos,
            ItemStack stack,
            int quantity) {

        /**
         * Stores a copy with its count set to 1, so the record does not share the caller's stack;
         * the amount lives in quantity and request.
         */
        public Opportunity {
            stack = stack.m_41777_();
            if (!stack.m_41619_()) {
                stack.m_41764_(1);
            }
        }

        public Item item() {
            return stack.m_41720_();
        }

        /**
         * Finds the merchant again by position on every call. A buy request reads that merchant's
         * sell price and a sell request its buy price. The result is 0 when the merchant is not
         * found, the item key is blank or the price is missing.
         */
        int unitPrice(SteveEntity steve) {
            List<MerchantblockEntity> merchants = MerchantFinder.findMerchantBlocksForTrading(steve);
            for (MerchantblockEntity merchant : merchants) {
                if (!merchant.m_58899_().equals(merchantPos)) {
                    continue;
                }
                String itemId = ItemStackKey.keyOf(stack);
                if (itemId.isBlank()) {
                    return 0;
                }
                return request.type() == TradeRequest.Type.BUY
                        ? merchant.getSellPrices().getOrDefault(itemId, 0)
                        : merchant.getBuyPrices().getOrDefault(itemId, 0);
            }
            return 0;
        }
    }
}
