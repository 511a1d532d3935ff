/*
 * Runs one simulated day of town activity while no player is present, moving items in and out of
 * block containers and paying Steves through merchants. simulateDay is the entry point; it fixes
 * merchant prices once and passes that snapshot to every trade. The steps run in order:
 * resource-block output and sales, crop output into farmers' homes, farmers selling home stock,
 * workshop craft-sell-buy cycles, and finally a daily living cost. Every item move goes through
 * the shared container helpers, which match items by ItemStackKey strings. Each outcome is written
 * both to the Steve's activity log and to the OfflineSummaryTracker.
 */
package com.TallaRen.block.entity.townblock.offline;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceProductionRule;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.FarmAreaScanner;
import com.TallaRen.utils.ItemStackKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

public final class OfflineTradeService {

    /**
     * Average harvests per planted crop block over one full day; estimateFarmProduction multiplies
     * it by the crop count, yield, day fraction and coverage.
     */
    private static final double FARM_HARVESTS_PER_CROP_PER_DAY = 0.6D;

    /**
     * Holds only static helpers, so the private constructor keeps it from being instantiated.
     */
    private OfflineTradeService() {
    }

    /**
     * The farm, home and workshop maps are keyed by a Steve's UUID, and that key picks out the
     * Steve bound to the matching home.
     */
    public static void simulateDay(TownblockEntity town,
            Level level,
            long dayTicks,
            Map<UUID, HomeblockEntity> homes,
            Map<UUID, FarmblockEntity> farms,
            Map<UUID, WorkshopblockEntity> workshops,
            List<MerchantblockEntity> merchants,
            List<SteveEntity> townSteves,
            OfflineSummaryTracker summaryTracker) {
        // Prices are copied before any trading, so trades later in the day are priced from the
        // maps captured here.
        MerchantPriceSnapshot priceSnapshot = snapshotMerchantPrices(merchants);
        simulateResourceProduction(town, level, dayTicks, merchants, priceSnapshot, summaryTracker);
        // Farm output is added to homes before home sales run, so crops produced today can be sold
        // on the same call.
        simulateFarmerFarmProduction(level, homes, farms, dayTicks, summaryTracker);
        simulateFarmerHomeSales(level, homes, merchants, priceSnapshot, summaryTracker);
        simulateWorkshopHomeTrades(level, homes, workshops, merchants, priceSnapshot, summaryTracker);
        // Living cost is charged last, after all of the day's sale income has been earned.
        applyOfflineLivingCost(townSteves, summaryTracker);
    }

    /**
     * Copies each merchant's buy and sell price maps into new HashMaps, so price changes made on a
     * merchant during the day do not alter the snapshot.
     */
    public static MerchantPriceSnapshot snapshotMerchantPrices(List<MerchantblockEntity> merchants) {
        Map<MerchantblockEntity, Map<String, Integer>> buyPrices = new HashMap<>();
        Map<MerchantblockEntity, Map<String, Integer>> sellPrices = new HashMap<>();
        for (MerchantblockEntity merchant : merchants) {
            buyPrices.put(merchant, new HashMap<>(merchant.getBuyPrices()));
            sellPrices.put(merchant, new HashMap<>(merchant.getSellPrices()));
        }
        return new MerchantPriceSnapshot(buyPrices, sellPrices);
    }

    /**
     * Only blocks the town registers as "resource_block" whose position holds a
     * ResourceblockEntity are simulated; other entries are skipped silently.
     */
    private static void simulateResourceProduction(TownblockEntity town,
            Level level,
            long ticks,
            List<MerchantblockEntity> merchants,
            MerchantPriceSnapshot priceSnapshot,
            OfflineSummaryTracker summaryTracker) {
        if (ticks <= 0L) {
            return;
        }
        // For each resource block, the amount produced is measured as the change in container
        // stock around simulateOfflineProduction, credited to workers, and then part of the stock
        // is sold.
        for (TownblockEntity.BlockInfo info : town.getBlockInfosByType("resource_block")) {
            if (level.m_7702_(info.getPos()) instanceof ResourceblockEntity resource) {
                List<SteveEntity> workers = resource.getBoundSteves();
                Map<String, Integer> beforeCounts = new HashMap<>();
                // Stock is counted before production because simulateOfflineProduction does not
                // report what it made; the count difference is used instead.
                for (ResourceProductionRule rule : resource.getRulesSorted()) {
                    beforeCounts.put(rule.getItemId(),
                            countInContainers(level, resource.getContainerPositions(), rule.getItemId()));
                }
                resource.simulateOfflineProduction(ticks);
                for (ResourceProductionRule rule : resource.getRulesSorted()) {
                    int before = beforeCounts.getOrDefault(rule.getItemId(), 0);
                    int after = countInContainers(level, resource.getContainerPositions(), rule.getItemId());
                    // Math.max keeps a drop in stock, for example from items consumed during
                    // production, from being recorded as negative output.
                    recordResourceProduction(workers, rule.getItemId(), Math.max(0, after - before), summaryTracker);
                }
                simulateResourceWorkerSales(level, resource, merchants, priceSnapshot, summaryTracker);
            }
        }
    }

    /**
     * Splits amount as evenly as possible, and the first amount % size workers in list order each
     * get one extra; e.g. 7 items over 3 workers gives 3, 2, 2. Workers whose share is 0 are not
     * recorded.
     */
    private static void recordResourceProduction(List<SteveEntity> workers, String itemId, int amount,
            OfflineSummaryTracker summaryTracker) {
        if (workers == null || workers.isEmpty() || amount <= 0) {
            return;
        }
        int base = amount / workers.size();
        int extra = amount % workers.size();
        for (int i = 0; i < workers.size(); i++) {
            int share = base + (i < extra ? 1 : 0);
            if (share > 0) {
                summaryTracker.recordResourceProduction(workers.get(i), itemId, share);
            }
        }
    }

    private static void simulateResourceWorkerSales(Level level,
            ResourceblockEntity resource,
            List<MerchantblockEntity> merchants,
            MerchantPriceSnapshot priceSnapshot,
            OfflineSummaryTracker summaryTracker) {
        // A null resource yields an empty worker list, so the guard below returns before the null
        // resource is ever used.
        List<SteveEntity> workers = resource == null ? List.of() : resource.getBoundSteves();
        if (resource == null || merchants.isEmpty() || workers.isEmpty()) {
            return;
        }
        for (SteveEntity steve : workers) {
            // The personality-adjusted ratio is divided by the worker count so the workers
            // together sell about one base ratio. Each worker recounts stock, so a later worker's
            // share is taken from what the earlier workers left.
            double ratio = offlineTradeRatio(steve, AIConfig.TOWN_OFFLINE_RESOURCE_AUTO_SELL_RATIO) / workers.size();
            for (ResourceProductionRule rule : resource.getRulesSorted()) {
                String itemId = rule.getItemId();
                int available = countInContainers(level, resource.getContainerPositions(), itemId);
                // Flooring means small stocks can request 0, and then
                // sellContainerStockToMerchants returns NONE without touching the containers.
                int requested = (int) Math.floor(available * ratio);
                TradeSummary sold = sellContainerStockToMerchants(level, resource.getContainerPositions(), itemId,
                        requested, merchants, steve, priceSnapshot);
                if (sold.quantity() > 0) {
                    steve.addActivityLog("offline_resource_worker_sold", itemId, sold.quantity(), sold.money());
                    summaryTracker.recordResourceSale(steve, itemId, sold.quantity(), sold.money());
                }
                if (sold.unfinished() > 0) {
                    steve.addActivityLog("offline_trade_unfinished", itemId, sold.unfinished());
                    summaryTracker.recordUnfinishedTrade(steve, itemId, sold.unfinished());
                }
            }
        }
    }

    /**
     * Only farms whose UUID key has a home, a Steve bound to that home with the same UUID, and the
     * FARMER profession are simulated.
     */
    private static void simulateFarmerFarmProduction(Level level, Map<UUID, HomeblockEntity> homes,
            Map<UUID, FarmblockEntity> farms, long dayTicks, OfflineSummaryTracker summaryTracker) {
        if (homes.isEmpty() || farms.isEmpty() || dayTicks <= 0L) {
            return;
        }
        // Several farmers can share one farm, so its estimate is computed once per call and
        // cached, and workerIndexes gives each farmer there a distinct slot 0, 1, 2 in iteration
        // order.
        Map<FarmblockEntity, Map<String, Integer>> productionCache = new HashMap<>();
        Map<FarmblockEntity, Integer> workerIndexes = new HashMap<>();
        for (Map.Entry<UUID, FarmblockEntity> entry : farms.entrySet()) {
            HomeblockEntity home = homes.get(entry.getKey());
            FarmblockEntity farm = entry.getValue();
            SteveEntity steve = findBoundSteve(home, entry.getKey());
            if (home == null || steve == null || Profession.fromString(steve.getProfession()) != Profession.FARMER) {
                continue;
            }
            Map<String, Integer> produced = productionCache.computeIfAbsent(farm,
                    key -> estimateFarmProduction(key, dayTicks));
            // Math.max keeps the divisor at least 1 when the farm reports no bound Steves.
            int workerCount = Math.max(1, farm.getBoundSteves().size());
            int workerIndex = workerIndexes.merge(farm, 1, Integer::sum) - 1;
            for (Map.Entry<String, Integer> crop : produced.entrySet()) {
                // Same even split as recordResourceProduction: with 7 crops and 3 workers, index 0
                // gets 3 and indexes 1 and 2 get 2 each.
                int share = crop.getValue() / workerCount;
                if (workerIndex < crop.getValue() % workerCount) {
                    share++;
                }
                // Only what fits in the home containers is logged, since addToContainers returns
                // the count actually stored.
                int stored = addToContainers(level, home.getContainerPositions(), crop.getKey(), share);
                if (stored > 0) {
                    steve.addActivityLog("offline_farmer_produced", crop.getKey(), stored);
                    summaryTracker.recordFarmerProduction(steve, crop.getKey(), stored);
                }
            }
        }
    }

    /**
     * Counts farmland and recognised crop blocks from the farm scan, then turns each crop count
     * into a whole-item daily yield. Returns an empty map when there are no crops or no farmland.
     */
    private static Map<String, Integer> estimateFarmProduction(FarmblockEntity farm, long dayTicks) {
        Map<String, Integer> cropCounts = new HashMap<>();
        int farmlandCount = 0;
        for (FarmAreaScanner.FarmBlockInfo info : farm.getFarmBlockInfos()) {
            if ("farmland".equals(info.getBlockCategory())) {
                farmlandCount++;
            } else if ("crop".equals(info.getBlockCategory())) {
                String itemId = cropItemId(info.getBlockType());
                if (itemId != null) {
                    cropCounts.merge(itemId, 1, Integer::sum);
                }
            }
        }
        if (cropCounts.isEmpty() || farmlandCount <= 0) {
            return Map.of();
        }
        int plantedCrops = cropCounts.values().stream().mapToInt(Integer::intValue).sum();
        // Coverage is planted crops over farmland, capped at 1, and it scales output between 75%
        // and 100%.
        double coverage = Math.min(1.0D, (double) plantedCrops / Math.max(1, farmlandCount));
        // The day fraction is clamped to 0..1, so ticks beyond 24000 still count as one day.
        double dayRatio = Math.max(0.0D, Math.min(1.0D, dayTicks / 24000.0D));
        Map<String, Integer> produced = new HashMap<>();
        for (Map.Entry<String, Integer> crop : cropCounts.entrySet()) {
            // e.g. 10 crop blocks of a 3-yield crop, 20 farmland, 12000 ticks: coverage 0.5, day
            // ratio 0.5, so 10 × 3 × 0.6 × 0.5 × 0.875 = 7.875, floored to 7.
            double expected = crop.getValue()
                    * yieldPerHarvest(crop.getKey())
                    * FARM_HARVESTS_PER_CROP_PER_DAY
                    * dayRatio
                    * (0.75D + coverage * 0.25D);
            // Flooring drops fractional output, so a crop whose expected value is below 1 is left
            // out of the result.
            int quantity = (int) Math.floor(expected);
            if (quantity > 0) {
                produced.put(crop.getKey(), quantity);
            }
        }
        return produced;
    }

    /**
     * Maps a block id to an item key by substring, checked in order, so the first matching word
     * decides; unrecognised or null ids give null and are not counted as crops.
     */
    private static String cropItemId(String blockId) {
        if (blockId == null) {
            return null;
        }
        if (blockId.contains("wheat")) {
            return ItemStackKey.keyOf(new ItemStack(Items.f_42405_));
        }
        if (blockId.contains("carrot")) {
            return ItemStackKey.keyOf(new ItemStack(Items.f_42619_));
        }
        if (blockId.contains("potato")) {
            return ItemStackKey.keyOf(new ItemStack(Items.f_42620_));
        }
        if (blockId.contains("beetroot")) {
            return ItemStackKey.keyOf(new ItemStack(Items.f_42732_));
        }
        return null;
    }

    /**
     * The two items that cropItemId returns for carrot and potato blocks yield 3 per harvest;
     * every other key yields 1.
     */
    private static double yieldPerHarvest(String itemId) {
        return ItemStackKey.matches(new ItemStack(Items.f_42619_), itemId)
                || ItemStackKey.matches(new ItemStack(Items.f_42620_), itemId)
                        ? 3.0D
                        : 1.0D;
    }

    /**
     * Every home whose bound Steve has the map's UUID and is a FARMER sells a ratio of each of the
     * four crop keys from its containers.
     */
    private static void simulateFarmerHomeSales(Level level,
            Map<UUID, HomeblockEntity> homes,
            List<MerchantblockEntity> merchants,
            MerchantPriceSnapshot priceSnapshot,
            OfflineSummaryTracker summaryTracker) {
        if (homes.isEmpty() || merchants.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, HomeblockEntity> entry : homes.entrySet()) {
            HomeblockEntity home = entry.getValue();
            SteveEntity steve = findBoundSteve(home, entry.getKey());
            if (steve == null || Profession.fromString(steve.getProfession()) != Profession.FARMER) {
                continue;
            }
            for (String crop : offlineFarmerCropKeys()) {
                int available = countInContainers(level, home.getContainerPositions(), crop);
                // The ratio is floored against current stock, so e.g. 9 items at ratio 0.5
                // requests 4.
                int requested = (int) Math.floor(available
                        * offlineTradeRatio(steve, AIConfig.TOWN_OFFLINE_HOME_STOCK_TRADE_RATIO));
                TradeSummary sold = sellHomeStockToMerchants(level, home, crop, requested, merchants, steve, priceSnapshot);
                if (sold.quantity() > 0) {
                    steve.addActivityLog("offline_farmer_sold", crop, sold.quantity(), sold.money());
                    summaryTracker.recordFarmerSale(steve, crop, sold.quantity(), sold.money());
                }
                if (sold.unfinished() > 0) {
                    steve.addActivityLog("offline_trade_unfinished", crop, sold.unfinished());
                    summaryTracker.recordUnfinishedTrade(steve, crop, sold.unfinished());
                }
            }
        }
    }

    /**
     * Builds a fresh list on every call; it holds the same four keys that cropItemId can return.
     */
    private static List<String> offlineFarmerCropKeys() {
        return List.of(
                ItemStackKey.keyOf(new ItemStack(Items.f_42405_)),
                ItemStackKey.keyOf(new ItemStack(Items.f_42619_)),
                ItemStackKey.keyOf(new ItemStack(Items.f_42620_)),
                ItemStackKey.keyOf(new ItemStack(Items.f_42732_)));
    }

    /**
     * For each workshop whose UUID key has a home and a bound Steve, every recipe runs craft, then
     * sell output, then buy ingredients. Because buying comes last, bought materials only reach
     * crafting on a later call.
     */
    private static void simulateWorkshopHomeTrades(Level level,
            Map<UUID, HomeblockEntity> homes,
            Map<UUID, WorkshopblockEntity> workshops,
            List<MerchantblockEntity> merchants,
            MerchantPriceSnapshot priceSnapshot,
            OfflineSummaryTracker summaryTracker) {
        if (homes.isEmpty() || workshops.isEmpty() || merchants.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, WorkshopblockEntity> entry : workshops.entrySet()) {
            HomeblockEntity home = homes.get(entry.getKey());
            WorkshopblockEntity workshop = entry.getValue();
            SteveEntity steve = findBoundSteve(home, entry.getKey());
            if (home == null || steve == null) {
                continue;
            }
            for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
                TradeSummary crafted = processWorkshopRecipe(level, home, recipe, steve);
                if (crafted.quantity() > 0) {
                    steve.addActivityLog("offline_workshop_crafted", recipe.getOutput(), crafted.quantity());
                    summaryTracker.recordWorkshopCraft(steve, recipe.getOutput(), crafted.quantity());
                }
                // Selling runs even when nothing was crafted, so output already stored in the home
                // can still be sold.
                TradeSummary sold = sellWorkshopProduct(level, home, recipe.getOutput(), merchants, steve, priceSnapshot);
                if (sold.quantity() > 0) {
                    steve.addActivityLog("offline_workshop_sold", recipe.getOutput(), sold.quantity(), sold.money());
                    summaryTracker.recordWorkshopSale(steve, recipe.getOutput(), sold.quantity(), sold.money());
                }
                if (sold.unfinished() > 0) {
                    steve.addActivityLog("offline_trade_unfinished", recipe.getOutput(), sold.unfinished());
                    summaryTracker.recordUnfinishedTrade(steve, recipe.getOutput(), sold.unfinished());
                }
                // Each ingredient is bought toward its own target separately; a failure on one
                // does not stop the others.
                for (Map.Entry<String, Integer> ingredient : recipe.getIngredients().entrySet()) {
                    TradeSummary bought = buyWorkshopMaterial(level, home, ingredient.getKey(), ingredient.getValue(),
                            merchants, steve, priceSnapshot);
                    if (bought.quantity() > 0) {
                        steve.addActivityLog("offline_workshop_bought", ingredient.getKey(), bought.quantity(),
                                bought.money());
                        summaryTracker.recordWorkshopBuy(steve, ingredient.getKey(), bought.quantity(), bought.money());
                    }
                    if (bought.unfinished() > 0) {
                        steve.addActivityLog("offline_material_buy_unfinished", ingredient.getKey(), bought.unfinished());
                        summaryTracker.recordMaterialShortage(steve, ingredient.getKey(), bought.unfinished());
                    }
                }
            }
        }
    }

    /**
     * Returns NONE for an unusable recipe, an output key that makes an empty stack, no craftable
     * batches, no room for output, or failed ingredient removal.
     */
    private static TradeSummary processWorkshopRecipe(Level level, HomeblockEntity home, WorkshopRecipe recipe,
            SteveEntity steve) {
        if (home == null || recipe == null || recipe.getIngredients().isEmpty() || recipe.getOutput() == null
                || recipe.getOutput().isBlank() || recipe.getOutputCount() <= 0) {
            return TradeSummary.NONE;
        }
        ItemStack output = ItemStackKey.stackFromKey(recipe.getOutput());
        if (output.m_41619_()) {
            return TradeSummary.NONE;
        }
        int craftable = getHomeCraftableCount(level, home, recipe);
        // The crafts requested are the per-task limit scaled by the Steve's personality multiplier
        // at base 1.0; e.g. limit 4 with multiplier 0.5 requests 2.
        int workLimit = Math.max(1, AIConfig.WORKSHOP_MAX_CRAFTS_PER_WORK_TASK);
        int requestedCrafts = (int) Math.floor(workLimit * offlineTradeRatio(steve, 1.0D));
        int crafts = Math.min(craftable, Math.max(0, requestedCrafts));
        if (crafts <= 0) {
            return TradeSummary.NONE;
        }
        int outputRequested = crafts * recipe.getOutputCount();
        // Output room is checked before any ingredient is removed, so ingredients are never
        // consumed for output that cannot be stored.
        int outputCapacity = availableContainerCapacity(level, home.getContainerPositions(), recipe.getOutput(), outputRequested);
        // Integer division drops partial batches: 10 free slots for a recipe making 4 allows 2
        // crafts.
        int craftsThatFit = outputCapacity / recipe.getOutputCount();
        crafts = Math.min(crafts, craftsThatFit);
        if (crafts <= 0 || !removeRecipeIngredients(level, home, recipe, crafts)) {
            return TradeSummary.NONE;
        }
        int produced = addToContainers(level, home.getContainerPositions(), recipe.getOutput(),
                crafts * recipe.getOutputCount());
        if (produced <= 0) {
            return TradeSummary.NONE;
        }
        return new TradeSummary(produced, 0, 0);
    }

    /**
     * The lowest available / needed ratio over all ingredients sets the count; e.g. needing 2 and
     * 3 with 9 and 10 in stock gives min(4, 3) = 3.
     */
    private static int getHomeCraftableCount(Level level, HomeblockEntity home, WorkshopRecipe recipe) {
        int craftable = Integer.MAX_VALUE;
        for (Map.Entry<String, Integer> ingredient : recipe.getIngredients().entrySet()) {
            // An ingredient with a blank key or non-positive amount makes the whole recipe
            // uncraftable.
            if (ingredient.getKey() == null || ingredient.getKey().isBlank() || ingredient.getValue() <= 0) {
                return 0;
            }
            int available = countInContainers(level, home.getContainerPositions(), ingredient.getKey());
            craftable = Math.min(craftable, available / ingredient.getValue());
        }
        // With no ingredients the value stays at MAX_VALUE and is reported as 0.
        return craftable == Integer.MAX_VALUE ? 0 : craftable;
    }

    /**
     * Checks every ingredient first and removes only after all pass, so a shortfall on one
     * ingredient leaves the stock of the others untouched.
     */
    private static boolean removeRecipeIngredients(Level level, HomeblockEntity home, WorkshopRecipe recipe, int crafts) {
        for (Map.Entry<String, Integer> ingredient : recipe.getIngredients().entrySet()) {
            int needed = ingredient.getValue() * crafts;
            if (countInContainers(level, home.getContainerPositions(), ingredient.getKey()) < needed) {
                return false;
            }
        }
        for (Map.Entry<String, Integer> ingredient : recipe.getIngredients().entrySet()) {
            removeFromContainers(level, home.getContainerPositions(), ingredient.getKey(), ingredient.getValue() * crafts);
        }
        return true;
    }

    /**
     * Sells a ratio of whatever output the home currently holds, including items crafted in this
     * same call.
     */
    private static TradeSummary sellWorkshopProduct(Level level, HomeblockEntity home, String itemId,
            List<MerchantblockEntity> merchants, SteveEntity steve, MerchantPriceSnapshot priceSnapshot) {
        int available = countInContainers(level, home.getContainerPositions(), itemId);
        int requested = (int) Math.floor(available
                * offlineTradeRatio(steve, AIConfig.TOWN_OFFLINE_HOME_STOCK_TRADE_RATIO));
        return sellHomeStockToMerchants(level, home, itemId, requested, merchants, steve, priceSnapshot);
    }

    private static TradeSummary buyWorkshopMaterial(Level level, HomeblockEntity home, String itemId, int perCraftNeed,
            List<MerchantblockEntity> merchants, SteveEntity steve, MerchantPriceSnapshot priceSnapshot) {
        // The target stock is one craft's need times the configured batch count; e.g. need 2 with
        // 5 batches targets 10, so 4 in stock leaves a shortfall of 6.
        int target = Math.max(1, perCraftNeed) * Math.max(1, AIConfig.WORKSHOP_TARGET_CRAFT_BATCHES);
        int available = countInContainers(level, home.getContainerPositions(), itemId);
        int shortfall = Math.max(0, target - available);
        // Ceiling is used, so any non-zero shortfall with a positive ratio requests at least one
        // item; 6 at ratio 0.5 requests 3.
        int requested = (int) Math.ceil(shortfall
                * offlineTradeRatio(steve, AIConfig.TOWN_OFFLINE_WORKSHOP_MATERIAL_BUY_RATIO));
        return buyHomeStockFromMerchants(level, home, itemId, requested, merchants, steve, priceSnapshot);
    }

    private static TradeSummary sellHomeStockToMerchants(Level level, HomeblockEntity home, String itemId, int requested,
            List<MerchantblockEntity> merchants, SteveEntity steve, MerchantPriceSnapshot priceSnapshot) {
        if (home == null || itemId == null || itemId.isBlank() || requested <= 0 || steve == null) {
            return TradeSummary.NONE;
        }
        return sellContainerStockToMerchants(level, home.getContainerPositions(), itemId, requested, merchants, steve,
                priceSnapshot);
    }

    /**
     * Takes items out of the containers first, offers the remainder to merchants in list order,
     * and puts any unsold items back. The returned unfinished count is the number left unsold.
     */
    private static TradeSummary sellContainerStockToMerchants(Level level, List<BlockPos> containers, String itemId,
            int requested, List<MerchantblockEntity> merchants, SteveEntity steve,
            MerchantPriceSnapshot priceSnapshot) {
        if (containers == null || itemId == null || itemId.isBlank() || requested <= 0 || steve == null) {
            return TradeSummary.NONE;
        }
        // Selling is based on what was actually removed, which can be less than requested when
        // stock is short.
        int removed = removeFromContainers(level, containers, itemId, requested);
        int remaining = removed;
        int sold = 0;
        int earned = 0;
        for (MerchantblockEntity merchant : merchants) {
            if (remaining <= 0) {
                break;
            }
            TradeResult result = OfflineTradeExecutor.sellToMerchant(steve, merchant, itemId, remaining, priceSnapshot);
            // A failed trade with one merchant moves on to the next one instead of stopping.
            if (!result.success()) {
                continue;
            }
            sold += result.executedQuantity();
            earned += result.totalPrice();
            remaining -= result.executedQuantity();
        }
        if (remaining > 0) {
            addToContainers(level, containers, itemId, remaining);
        }
        return new TradeSummary(sold, earned, remaining);
    }

    /**
     * Buys from merchants in list order until the request is met or the Steve has no money left;
     * each purchase is limited by the home's free room for that item.
     */
    private static TradeSummary buyHomeStockFromMerchants(Level level, HomeblockEntity home, String itemId,
            int requested, List<MerchantblockEntity> merchants, SteveEntity steve, MerchantPriceSnapshot priceSnapshot) {
        if (home == null || itemId == null || itemId.isBlank() || requested <= 0 || steve == null || steve.getMoney() <= 0) {
            return TradeSummary.NONE;
        }
        int remaining = requested;
        int bought = 0;
        int spent = 0;
        for (MerchantblockEntity merchant : merchants) {
            if (remaining <= 0 || steve.getMoney() <= 0) {
                break;
            }
            // Buying uses the merchant's sell price from the snapshot; a merchant with no price or
            // no stock for the item is skipped.
            int unitPrice = priceSnapshot.sellPrice(merchant, itemId);
            int merchantStock = merchant.getInventory().getOrDefault(itemId, 0);
            if (unitPrice <= 0 || merchantStock <= 0) {
                continue;
            }
            // Room is checked only up to what this merchant could supply, which keeps the capacity
            // scan short.
            int storageCapacity = availableContainerCapacity(level, home.getContainerPositions(), itemId,
                    Math.min(remaining, merchantStock));
            TradeResult result = OfflineTradeExecutor.buyFromMerchant(steve, merchant, itemId, remaining,
                    storageCapacity, priceSnapshot);
            if (!result.success()) {
                continue;
            }
            int stored = addToContainers(level, home.getContainerPositions(), itemId, result.executedQuantity());
            // If nothing could be stored, later merchants are not tried, because the home has no
            // room left.
            if (stored <= 0) {
                break;
            }
            bought += stored;
            spent += result.paidTotal();
            remaining -= stored;
        }
        return new TradeSummary(bought, spent, remaining);
    }

    /**
     * Charges each Steve a fixed amount, taking what they have when short; the tracker gets the
     * amount paid and the full cost, and the log tells unpaid, partial and full payment apart.
     */
    private static void applyOfflineLivingCost(List<SteveEntity> steves, OfflineSummaryTracker summaryTracker) {
        int dailyCost = Math.max(0, AIConfig.TOWN_OFFLINE_DAILY_LIVING_COST);
        if (dailyCost <= 0) {
            return;
        }
        int cost = dailyCost;
        for (SteveEntity steve : steves) {
            // A Steve with zero or negative money pays nothing and is logged as unpaid.
            int paid = Math.min(steve.getMoney(), cost);
            if (paid <= 0) {
                steve.addActivityLog("offline_living_cost_unpaid", cost);
                summaryTracker.recordLivingCost(steve, 0, cost);
                continue;
            }
            steve.removeMoney(paid);
            summaryTracker.recordLivingCost(steve, paid, cost);
            if (paid < cost) {
                steve.addActivityLog("offline_living_cost_partial", paid, cost);
            } else {
                steve.addActivityLog("offline_living_cost", paid);
            }
        }
    }

    /**
     * Sums stack counts of matching items across every slot of each container position; positions
     * without a RandomizableContainerBlockEntity add nothing.
     */
    private static int countInContainers(Level level, List<BlockPos> containers, String itemId) {
        if (level == null || containers == null || itemId == null || itemId.isBlank()) {
            return 0;
        }
        int count = 0;
        for (BlockPos pos : containers) {
            if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity entity) {
                for (int i = 0; i < entity.m_6643_(); i++) {
                    ItemStack stack = entity.m_8020_(i);
                    if (ItemStackKey.matches(stack, itemId)) {
                        count += stack.m_41613_();
                    }
                }
            }
        }
        return count;
    }

    /**
     * Takes items from matching slots in container order until the request is met, and returns how
     * many were actually removed, which may be fewer.
     */
    private static int removeFromContainers(Level level, List<BlockPos> containers, String itemId, int requested) {
        if (level == null || containers == null || itemId == null || itemId.isBlank() || requested <= 0) {
            return 0;
        }
        int remaining = requested;
        int removed = 0;
        for (BlockPos pos : containers) {
            if (!(level.m_7702_(pos) instanceof RandomizableContainerBlockEntity entity)) {
                continue;
            }
            for (int i = 0; i < entity.m_6643_() && remaining > 0; i++) {
                ItemStack stack = entity.m_8020_(i);
                if (!ItemStackKey.matches(stack, itemId)) {
                    continue;
                }
                int take = Math.min(stack.m_41613_(), remaining);
                stack.m_41774_(take);
                if (stack.m_41619_()) {
                    // Slots that become empty are explicitly set to ItemStack.f_41583_.
                    entity.m_6836_(i, ItemStack.f_41583_);
                }
                remaining -= take;
                removed += take;
            }
            // removed is cumulative for the whole call, so once anything has been taken, each
            // container visited afterwards is also marked changed.
            if (removed > 0) {
                entity.m_6596_();
            }
            if (remaining <= 0) {
                break;
            }
        }
        return removed;
    }

    /**
     * Builds a template stack from the key and stores up to requested items, returning the count
     * actually placed; anything that does not fit is simply not added.
     */
    private static int addToContainers(Level level, List<BlockPos> containers, String itemId, int requested) {
        if (level == null || containers == null || itemId == null || itemId.isBlank() || requested <= 0) {
            return 0;
        }
        ItemStack template = ItemStackKey.stackFromKey(itemId);
        if (template.m_41619_()) {
            return 0;
        }
        int remaining = requested;
        int added = 0;
        for (BlockPos pos : containers) {
            if (!(level.m_7702_(pos) instanceof RandomizableContainerBlockEntity entity)) {
                continue;
            }
            // Top up matching stacks first, then fill empty slots
            for (int i = 0; i < entity.m_6643_() && remaining > 0; i++) {
                ItemStack existing = entity.m_8020_(i);
                if (!ItemStackKey.matches(existing, itemId)) {
                    continue;
                }
                // A full matching stack gives a transfer of 0 and is skipped.
                int transfer = Math.min(remaining, existing.m_41741_() - existing.m_41613_());
                if (transfer <= 0) {
                    continue;
                }
                existing.m_41769_(transfer);
                remaining -= transfer;
                added += transfer;
            }
            for (int i = 0; i < entity.m_6643_() && remaining > 0; i++) {
                ItemStack existing = entity.m_8020_(i);
                if (!existing.m_41619_()) {
                    continue;
                }
                // Each empty slot takes at most one full stack of the template's maximum size.
                int transfer = Math.min(remaining, template.m_41741_());
                ItemStack placed = template.m_41777_();
                placed.m_41764_(transfer);
                entity.m_6836_(i, placed);
                remaining -= transfer;
                added += transfer;
            }
            if (added > 0) {
                entity.m_6596_();
            }
            if (remaining <= 0) {
                break;
            }
        }
        return added;
    }

    /**
     * Counts room for the item, with a full template stack per empty slot plus free space in
     * matching stacks, and never returns more than requested.
     */
    private static int availableContainerCapacity(Level level, List<BlockPos> containers, String itemId, int requested) {
        if (level == null || containers == null || itemId == null || itemId.isBlank() || requested <= 0) {
            return 0;
        }
        ItemStack template = ItemStackKey.stackFromKey(itemId);
        if (template.m_41619_()) {
            return 0;
        }
        int capacity = 0;
        for (BlockPos pos : containers) {
            if (!(level.m_7702_(pos) instanceof RandomizableContainerBlockEntity entity)) {
                continue;
            }
            for (int i = 0; i < entity.m_6643_(); i++) {
                ItemStack existing = entity.m_8020_(i);
                if (existing.m_41619_()) {
                    capacity += template.m_41741_();
                } else if (ItemStackKey.matches(existing, itemId)) {
                    capacity += Math.max(0, existing.m_41741_() - existing.m_41613_());
                }
                // Stops scanning once enough room is found, since callers only need to know
                // whether requested fits.
                if (capacity >= requested) {
                    return requested;
                }
            }
        }
        return Math.min(capacity, requested);
    }

    private static double clampRatio(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }

    /**
     * Scales the base ratio by the Steve's personality multiplier and clamps it to 0..1, so e.g.
     * base 0.8 with multiplier 1.5 becomes 1.0.
     */
    private static double offlineTradeRatio(SteveEntity steve, double baseRatio) {
        return clampRatio(baseRatio * PersonalityProfile.of(steve).offlineTradeRatioMultiplier());
    }

    /**
     * Finds the Steve bound to the home whose m_20148_ equals the given UUID, or returns null when
     * there is no such Steve or either argument is null.
     */
    private static SteveEntity findBoundSteve(HomeblockEntity home, UUID uuid) {
        if (home == null || uuid == null) {
            return null;
        }
        for (SteveEntity steve : home.getBoundSteves()) {
            if (uuid.equals(steve.m_20148_())) {
                return steve;
            }
        }
        return null;
    }
}
