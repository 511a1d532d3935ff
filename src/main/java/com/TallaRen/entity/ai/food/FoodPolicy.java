/*
 * Decides how a SteveEntity handles food: which carried stack to eat, whether it needs food, what
 * to buy and how much, and how much food stock may be sold while keeping a reserve. Buying starts
 * from candidateFoods and skips items the entity's own workshop produces unless it is hungry. For
 * each remaining item it checks a merchant's price, stock, purchase elasticity and budget, then
 * scores the item. recordUnavailableFoodDemand walks the same candidates but reports unmet demand
 * to merchants that price an item yet have none available. Nutrition from FoodProperties drives
 * both the eating choice and the buy score.
 */
package com.TallaRen.entity.ai.food;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.trade.BudgetPolicy;
import com.TallaRen.entity.ai.trade.PurchaseElasticity;
import com.TallaRen.entity.ai.trade.PurchaseType;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.workshop.WorkshopRecipeHelper;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class FoodPolicy {
    /**
     * The cap is applied before elasticity and budget adjustments, which can only shrink the
     * quantity through the later min with affordable.
     */
    private static final int MAX_FOOD_BUY_PER_TRIP = 3;

    private FoodPolicy() {
    }

    public static boolean isFood(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_().m_41472_();
    }

    /**
     * Counts individual items across all food stacks, not the number of stacks.
     */
    public static int carriedFoodCount(SteveEntity steve) {
        int count = 0;
        for (ItemStack stack : steve.getInventory()) {
            if (isFood(stack)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    public static ItemStack bestFoodToEat(SteveEntity steve) {
        // When several stacks share the highest nutrition, Stream.max keeps the first one in
        // inventory order.
        return steve.getInventory().stream()
                .filter(FoodPolicy::isFood)
                .max(Comparator.comparingInt(FoodPolicy::nutrition))
                .orElse(ItemStack.f_41583_);
    }

    public static boolean hasFood(SteveEntity steve) {
        return !bestFoodToEat(steve).m_41619_();
    }

    public static FoodBuyChoice chooseFoodToBuy(SteveEntity steve) {
        List<Item> candidates = candidateFoods(steve);
        List<Item> ownFoodOutputs = ownFoodOutputs(steve);
        FoodBuyChoice best = null;

        for (Item item : candidates) {
            // Food the entity makes in its own workshop is bought only when it is hungry.
            if (ownFoodOutputs.contains(item) && !steve.isHungry()) {
                continue;
            }

            int carried = InventoryUtils.getCount(steve, item);
            // Own outputs need just one on hand. For example, with a target of 5 and 1 carried,
            // needed is min(4, 3) = 3.
            int target = ownFoodOutputs.contains(item) ? 1 : AIConfig.FOOD_TARGET_CARRIED;
            int needed = Math.max(0, target - carried);
            needed = Math.min(needed, MAX_FOOD_BUY_PER_TRIP);
            if (needed <= 0) {
                continue;
            }

            TradeRequest request = TradeRequest.buy(item, needed);
            MerchantblockEntity merchant = MerchantFinder.findBestMerchantBlock(steve, request);
            if (merchant == null) {
                continue;
            }

            String itemId = itemId(item);
            if (itemId == null) {
                continue;
            }
            int price = merchant.getSellPrices().getOrDefault(itemId, 0);
            if (price <= 0 || !hasAvailableFood(merchant, itemId, item)) {
                continue;
            }

            // Elasticity adjusts the quantity only after a price and stock are confirmed. The
            // budget then limits it to what can be paid at that price.
            needed = PurchaseElasticity.adjustBuyQuantity(needed, merchant, itemId, PurchaseType.ESSENTIAL);
            int affordable = BudgetPolicy.affordableQuantity(steve, PurchaseType.ESSENTIAL, price, needed);
            if (affordable <= 0) {
                // TradeMoneyFallback is marked with the full cost of the elasticity-adjusted
                // quantity, even though nothing is bought.
                TradeMoneyFallback.mark(steve, price * needed);
                continue;
            }
            needed = Math.min(needed, affordable);
            if (needed <= 0) {
                continue;
            }

            // The nutrition weight of 100 means price only decides between foods of equal
            // nutrition or when prices differ by 100 or more. For example, nutrition 6 at price 10
            // scores 590, while nutrition 5 at price 1 scores 499.
            int score = score(item, price);
            // A strictly greater score is required, so on ties the earlier candidate wins.
            if (best == null || score > best.score()) {
                best = new FoodBuyChoice(item, needed, score);
            }
        }

        return best;
    }

    /**
     * Returns true if at least one merchant received a demand record in this pass.
     */
    public static boolean recordUnavailableFoodDemand(SteveEntity steve) {
        List<Item> candidates = candidateFoods(steve);
        List<Item> ownFoodOutputs = ownFoodOutputs(steve);
        boolean recorded = false;

        for (Item item : candidates) {
            if (ownFoodOutputs.contains(item) && !steve.isHungry()) {
                continue;
            }

            int carried = InventoryUtils.getCount(steve, item);
            int target = ownFoodOutputs.contains(item) ? 1 : AIConfig.FOOD_TARGET_CARRIED;
            int needed = Math.min(Math.max(0, target - carried), MAX_FOOD_BUY_PER_TRIP);
            if (needed <= 0) {
                continue;
            }

            TradeRequest request = TradeRequest.buy(item, needed);
            MerchantblockEntity merchant = MerchantFinder.findBestMerchantBlock(steve, request);
            if (merchant == null) {
                continue;
            }

            String itemId = itemId(item);
            // Demand is recorded only for items the merchant prices but cannot supply. The
            // quantity is the capped need, without any elasticity adjustment.
            if (itemId != null
                    && merchant.getSellPrices().getOrDefault(itemId, 0) > 0
                    && !hasAvailableFood(merchant, itemId, item)) {
                merchant.recordUnmetBuyDemand(itemId, needed);
                recorded = true;
            }
        }

        return recorded;
    }

    /**
     * Entities whose workshop makes food wait until hunger falls below the lower of the threshold
     * and 8; all others also act when their carried food runs low.
     */
    public static boolean needsFood(SteveEntity steve) {
        if (producesFood(steve)) {
            return steve.getHunger() < Math.min(AIConfig.FOOD_HUNGER_BUY_THRESHOLD, 8);
        }
        return steve.isHungry() || carriedFoodCount(steve) < AIConfig.FOOD_MIN_CARRIED;
    }

    public static int sellableWorkshopProductCount(SteveEntity steve, Item item, int count) {
        if (steve == null || item == null || count <= 0) {
            return 0;
        }
        // Only edible items the entity produces keep a reserve; other items can be sold in full.
        // For example, with a reserve of 2, a count of 5 gives 3 and a count of 1 gives 0.
        if (item.m_41472_() && ownFoodOutputs(steve).contains(item)) {
            int reserve = Math.max(1, AIConfig.FOOD_MIN_CARRIED);
            return Math.max(0, count - reserve);
        }
        return count;
    }

    public static int sellableMerchantStockCount(SteveEntity merchant, ItemStack stack, int count) {
        if (merchant == null || stack == null || stack.m_41619_() || count <= 0) {
            return 0;
        }
        // Any food in a merchant's stock keeps the reserve, whether or not it is produced locally.
        if (isFood(stack)) {
            int reserve = Math.max(1, AIConfig.FOOD_MIN_CARRIED);
            return Math.max(0, count - reserve);
        }
        return count;
    }

    public static int sellablePersonalStockCount(SteveEntity steve, ItemStack stack, int count) {
        if (steve == null || stack == null || stack.m_41619_() || count <= 0) {
            return 0;
        }
        // Same reserve rule as merchant stock, applied to the entity's own items.
        if (isFood(stack)) {
            int reserve = Math.max(1, AIConfig.FOOD_MIN_CARRIED);
            return Math.max(0, count - reserve);
        }
        return count;
    }

    private static List<Item> candidateFoods(SteveEntity steve) {
        List<Item> foods = new ArrayList<>();
        // f_42406_ is always the first candidate, so it wins score ties against foods added from
        // merchant price lists.
        foods.add(Items.f_42406_);
        addFoodFromPrices(foods, steve);
        return foods;
    }

    private static void addFoodFromPrices(List<Item> foods, SteveEntity steve) {
        // The price list comes from findMerchantBlock, while the purchase checks use
        // findBestMerchantBlock per request, so the two merchants can differ.
        MerchantblockEntity merchant = MerchantFinder.findMerchantBlock(steve);
        if (merchant == null) {
            return;
        }
        for (String itemId : merchant.getSellPrices().keySet()) {
            Item item = itemFromId(itemId);
            // Skipping f_41852_ drops ids that itemFromId could not resolve.
            if (item != Items.f_41852_ && item.m_41472_() && !foods.contains(item)) {
                foods.add(item);
            }
        }
    }

    private static int score(Item item, int price) {
        return nutrition(item) * 100 - price;
    }

    private static boolean hasAvailableFood(MerchantblockEntity merchant, String itemId, Item item) {
        // A merchant counts as having food if its inventory map lists the item or its bound
        // SteveEntity carries at least one.
        if (merchant.getInventory().getOrDefault(itemId, 0) > 0) {
            return true;
        }
        return merchant.getBoundEntity() instanceof SteveEntity bound
                && InventoryUtils.getCount(bound, item) > 0;
    }

    private static boolean producesFood(SteveEntity steve) {
        return !ownFoodOutputs(steve).isEmpty();
    }

    private static List<Item> ownFoodOutputs(SteveEntity steve) {
        List<Item> foods = new ArrayList<>();
        // Rebuilt on every call from the workshop's recipe outputs, keeping only edible items.
        for (Item item : WorkshopRecipeHelper.outputItems(WorkshopRecipeHelper.getWorkshopBlock(steve))) {
            if (item.m_41472_()) {
                foods.add(item);
            }
        }
        return foods;
    }

    public static int nutrition(Item item) {
        ItemStack stack = new ItemStack(item);
        return nutrition(stack);
    }

    private static int nutrition(ItemStack stack) {
        FoodProperties food = stack.m_41720_().m_41473_();
        // Items without FoodProperties score 0 nutrition.
        return food != null ? food.m_38744_() : 0;
    }

    private static Item itemFromId(String itemId) {
        // Ids that fail to parse or are not registered both map to f_41852_.
        ResourceLocation key = ResourceLocation.m_135820_(itemId);
        if (key == null) {
            return Items.f_41852_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(key);
        return item != null ? item : Items.f_41852_;
    }

    private static String itemId(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // Returns null for an unregistered item; callers skip the item in that case.
        return key != null ? key.toString() : null;
    }

    /**
     * Quantity is already capped by the trip limit, elasticity and budget, and score is the value
     * compared across candidates.
     */
    public record FoodBuyChoice(Item item, int quantity, int score) {
    }
}
