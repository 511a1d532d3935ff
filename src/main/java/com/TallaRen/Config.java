/*
 * Defines this mod's tunables for Steve AI status logging, town offline simulation and money
 * minting, farmers, merchants, trading, workshops, resource workers and chat as one Forge config
 * spec. Every scalar entry takes its default from the matching AIConfig field and is limited to a
 * fixed range. The entries are built through a single builder during static initialization, in
 * declaration order, and sealed into SPEC. When Forge loads or reloads a config built from SPEC,
 * onLoad copies each value back into AIConfig's static fields. It also re-parses the three string
 * lists into price maps and WorkshopRecipe objects, replacing the parsed built-in defaults held in
 * the public static fields.
 */
package com.TallaRen;

import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.entity.ai.core.AIConfig;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "tallaren", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Config {
    /**
     * One builder collects every entry below. Static fields initialize from top to bottom, so each
     * define call runs before SPEC is built. Dotted keys such as "ai.statusReportEnabled" place
     * entries in nested sections of the config file.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Boolean entries use define rather than defineInRange, so they carry no bounds.
     */
    private static final ForgeConfigSpec.BooleanValue AI_STATUS_REPORT_ENABLED = BUILDER
            .comment("Enable low-frequency Steve AI status summary logs.")
            .define("ai.statusReportEnabled", AIConfig.AI_STATUS_REPORT_ENABLED);
    /**
     * The range of 20 to 12000 ticks spans about 1 second to 10 minutes at 20 ticks per second.
     */
    private static final ForgeConfigSpec.IntValue AI_STATUS_REPORT_INTERVAL = BUILDER
            .comment("Ticks between AI status summary logs per Steve. 20 ticks is about 1 second.")
            .defineInRange("ai.statusReportInterval", AIConfig.AI_STATUS_REPORT_INTERVAL, 20, 12_000);
    private static final ForgeConfigSpec.BooleanValue TOWN_OFFLINE_SIMULATION_ENABLED = BUILDER
            .comment("Enable town-level offline simulation when no player is inside a confirmed town area.")
            .define("town.offlineSimulation.enabled", AIConfig.TOWN_OFFLINE_SIMULATION_ENABLED);
    /**
     * The upper bound of 24000 ticks is one full in-game day, and 0 is accepted as the lower
     * bound.
     */
    private static final ForgeConfigSpec.IntValue TOWN_OFFLINE_SIMULATION_MIN_TICKS = BUILDER
            .comment("Minimum no-player time before a town runs offline simulation when a player returns. 6000 ticks is 5 minutes.")
            .defineInRange("town.offlineSimulation.minTicks", AIConfig.TOWN_OFFLINE_SIMULATION_MIN_TICKS, 0, 24_000);
    /**
     * One pass advances at least 1 and at most 365 simulated days.
     */
    private static final ForgeConfigSpec.IntValue TOWN_OFFLINE_SIMULATION_MAX_DAYS = BUILDER
            .comment("Maximum in-game days advanced by one town offline simulation pass.")
            .defineInRange("town.offlineSimulation.maxDays", AIConfig.TOWN_OFFLINE_SIMULATION_MAX_DAYS, 1, 365);
    /**
     * This ratio and the next two are fractions limited to 0.0..1.0, so a configured share never
     * exceeds the whole amount.
     */
    private static final ForgeConfigSpec.DoubleValue TOWN_OFFLINE_RESOURCE_AUTO_SELL_RATIO = BUILDER
            .comment("Share of offline resource production automatically sold to same-town merchants. 0.5 means half is sold, the rest stays in the resource container.")
            .defineInRange("town.offlineSimulation.resourceAutoSellRatio", AIConfig.TOWN_OFFLINE_RESOURCE_AUTO_SELL_RATIO, 0.0, 1.0);
    private static final ForgeConfigSpec.DoubleValue TOWN_OFFLINE_HOME_STOCK_TRADE_RATIO = BUILDER
            .comment("Share of eligible farmer/workshop home stock traded during offline simulation.")
            .defineInRange("town.offlineSimulation.homeStockTradeRatio", AIConfig.TOWN_OFFLINE_HOME_STOCK_TRADE_RATIO, 0.0, 1.0);
    private static final ForgeConfigSpec.DoubleValue TOWN_OFFLINE_WORKSHOP_MATERIAL_BUY_RATIO = BUILDER
            .comment("Share of workshop material shortfall bought during offline simulation.")
            .defineInRange("town.offlineSimulation.workshopMaterialBuyRatio", AIConfig.TOWN_OFFLINE_WORKSHOP_MATERIAL_BUY_RATIO, 0.0, 1.0);
    /**
     * An integer amount of money per Steve per simulated day, limited to 0..1000.
     */
    private static final ForgeConfigSpec.IntValue TOWN_OFFLINE_DAILY_LIVING_COST = BUILDER
            .comment("Money each Steve spends per offline simulated day for food and daily needs.")
            .defineInRange("town.offlineSimulation.dailyLivingCost", AIConfig.TOWN_OFFLINE_DAILY_LIVING_COST, 0, 1000);
    private static final ForgeConfigSpec.BooleanValue TOWN_MONEY_MINTING_ENABLED = BUILDER
            .comment("Enable town-level money issuance. At day rollover the town treasury receives newly minted money based on its trade value and production value.")
            .define("town.moneyMinting.enabled", AIConfig.TOWN_MONEY_MINTING_ENABLED);
    /**
     * Unlike the offline ratios, both minting rates may go up to 10.0, which is 1000%. For
     * example, a daily trade value of 500 at 0.10 gives 50.
     */
    private static final ForgeConfigSpec.DoubleValue TOWN_MONEY_MINT_TRADE_RATE = BUILDER
            .comment("Share of the town's daily trade value minted into the town treasury. 0.10 means 10%.")
            .defineInRange("town.moneyMinting.tradeRate", AIConfig.TOWN_MONEY_MINT_TRADE_RATE, 0.0, 10.0);
    private static final ForgeConfigSpec.DoubleValue TOWN_MONEY_MINT_PRODUCTION_RATE = BUILDER
            .comment("Share of the town's daily production value minted into the town treasury. 0.10 means 10%.")
            .defineInRange("town.moneyMinting.productionRate", AIConfig.TOWN_MONEY_MINT_PRODUCTION_RATE, 0.0, 10.0);
    /**
     * An integer cap in the range 0..1,000,000, applied per town per day.
     */
    private static final ForgeConfigSpec.IntValue TOWN_MONEY_MINT_MAX_PER_DAY = BUILDER
            .comment("Maximum money minted into one town treasury per day. Use 0 to disable the cap.")
            .defineInRange("town.moneyMinting.maxPerDay", AIConfig.TOWN_MONEY_MINT_MAX_PER_DAY, 0, 1_000_000);
    /**
     * The lower bound of 100 ticks, which is 5 seconds, is the shortest scan period this entry
     * accepts. The upper bound is one in-game day.
     */
    private static final ForgeConfigSpec.IntValue FARM_WORK_REFRESH_INTERVAL = BUILDER
            .comment("Ticks between farmer farm-work scans. Lower values react faster but cost more CPU.")
            .defineInRange("farmer.farmWorkRefreshInterval", AIConfig.FARM_WORK_REFRESH_INTERVAL, 100, 24_000);
    private static final ForgeConfigSpec.IntValue FARMER_MORNING_CASH_TARGET = BUILDER
            .comment("Money farmers take from home each morning for seeds, food, and trades.")
            .defineInRange("farmer.morningCashTarget", AIConfig.FARMER_MORNING_CASH_TARGET, 0, 10_000);
    /**
     * Both plan limits have a lower bound of 1, so neither can be set to zero tasks.
     */
    private static final ForgeConfigSpec.IntValue FARMER_MAX_HARVEST_PER_PLAN = BUILDER
            .comment("Maximum harvest tasks generated per farmer work plan.")
            .defineInRange("farmer.maxHarvestPerPlan", AIConfig.FARMER_MAX_HARVEST_PER_PLAN, 1, 256);
    private static final ForgeConfigSpec.IntValue FARMER_MAX_PLANT_PER_PLAN = BUILDER
            .comment("Maximum plant tasks generated per farmer work plan.")
            .defineInRange("farmer.maxPlantPerPlan", AIConfig.FARMER_MAX_PLANT_PER_PLAN, 1, 256);
    /**
     * The idle wait ranges from 1 second (20 ticks) to one in-game day (24000 ticks).
     */
    private static final ForgeConfigSpec.IntValue FARMER_PATROL_IDLE_TICKS = BUILDER
            .comment("Ticks farmers wait after each patrol move when no farm work is available.")
            .defineInRange("farmer.patrolIdleTicks", AIConfig.FARMER_PATROL_IDLE_TICKS, 20, 24_000);
    private static final ForgeConfigSpec.IntValue MERCHANT_MORNING_CASH_TARGET = BUILDER
            .comment("Money merchants take from home each morning. Merchants use it to buy goods from workers.")
            .defineInRange("merchant.morningCashTarget", AIConfig.MERCHANT_MORNING_CASH_TARGET, 0, 100_000);
    /**
     * For example, 8 units sold in a day with a multiplier of 2.0 gives a target stock of 16. The
     * minimum and maximum targets that follow are separate integers, and onLoad does not check
     * that the minimum stays below the maximum.
     */
    private static final ForgeConfigSpec.DoubleValue MERCHANT_TARGET_STOCK_MULTIPLIER = BUILDER
            .comment("Target stock multiplier. Target stock = daily sold quantity * this value.")
            .defineInRange("merchant.economy.targetStockMultiplier", AIConfig.MERCHANT_TARGET_STOCK_MULTIPLIER, 0.0, 100.0);
    private static final ForgeConfigSpec.IntValue MERCHANT_MIN_TARGET_STOCK = BUILDER
            .comment("Minimum target stock for each traded item.")
            .defineInRange("merchant.economy.minTargetStock", AIConfig.MERCHANT_MIN_TARGET_STOCK, 0, 100_000);
    private static final ForgeConfigSpec.IntValue MERCHANT_MAX_TARGET_STOCK = BUILDER
            .comment("Maximum target stock for each traded item. A merchant stops buying when stock reaches the target.")
            .defineInRange("merchant.economy.maxTargetStock", AIConfig.MERCHANT_MAX_TARGET_STOCK, 0, 100_000);
    /**
     * The four price-multiplier bounds are independent entries, each limited to 0.0..100.0. onLoad
     * copies them as they are and does not reorder them the way it does the chat durations. For
     * example, a base buy price of 10 with 0.2 and 5.0 gives a band of 2 to 50.
     */
    private static final ForgeConfigSpec.DoubleValue MERCHANT_MIN_BUY_PRICE_MULTIPLIER = BUILDER
            .comment("Minimum buy price multiplier relative to base buy price. 0.2 means 20% of base.")
            .defineInRange("merchant.economy.minBuyPriceMultiplier", AIConfig.MERCHANT_MIN_BUY_PRICE_MULTIPLIER, 0.0, 100.0);
    private static final ForgeConfigSpec.DoubleValue MERCHANT_MAX_BUY_PRICE_MULTIPLIER = BUILDER
            .comment("Maximum buy price multiplier relative to base buy price. 5.0 means 500% of base.")
            .defineInRange("merchant.economy.maxBuyPriceMultiplier", AIConfig.MERCHANT_MAX_BUY_PRICE_MULTIPLIER, 0.0, 100.0);
    private static final ForgeConfigSpec.DoubleValue MERCHANT_MIN_SELL_PRICE_MULTIPLIER = BUILDER
            .comment("Minimum sell price multiplier relative to base sell price. 0.5 means 50% of base.")
            .defineInRange("merchant.economy.minSellPriceMultiplier", AIConfig.MERCHANT_MIN_SELL_PRICE_MULTIPLIER, 0.0, 100.0);
    private static final ForgeConfigSpec.DoubleValue MERCHANT_MAX_SELL_PRICE_MULTIPLIER = BUILDER
            .comment("Maximum sell price multiplier relative to base sell price. 3.0 means 300% of base.")
            .defineInRange("merchant.economy.maxSellPriceMultiplier", AIConfig.MERCHANT_MAX_SELL_PRICE_MULTIPLIER, 0.0, 100.0);
    /**
     * For example, a previous buy price of 10 with the bounds 0.5 and 2.0 limits the next day's
     * buy price to 5..20.
     */
    private static final ForgeConfigSpec.DoubleValue MERCHANT_BUY_PRICE_CHANGE_MIN_MULTIPLIER = BUILDER
            .comment("Daily buy price change lower bound. 0.5 means buy price can drop by at most 50% per day.")
            .defineInRange("merchant.economy.buyPriceChangeMinMultiplier", AIConfig.MERCHANT_BUY_PRICE_CHANGE_MIN_MULTIPLIER, 0.0, 100.0);
    private static final ForgeConfigSpec.DoubleValue MERCHANT_BUY_PRICE_CHANGE_MAX_MULTIPLIER = BUILDER
            .comment("Daily buy price change upper bound. 2.0 means buy price can at most double per day.")
            .defineInRange("merchant.economy.buyPriceChangeMaxMultiplier", AIConfig.MERCHANT_BUY_PRICE_CHANGE_MAX_MULTIPLIER, 0.0, 100.0);
    /**
     * Both thresholds are compared against stock / targetStock. For example, a stock of 30 against
     * a target of 20 gives 1.5.
     */
    private static final ForgeConfigSpec.DoubleValue MERCHANT_SELL_STOCK_HIGH_THRESHOLD = BUILDER
            .comment("High stock threshold for sell price. If stock / targetStock is above this value, sell price goes down.")
            .defineInRange("merchant.economy.sellStockHighThreshold", AIConfig.MERCHANT_SELL_STOCK_HIGH_THRESHOLD, 0.0, 100.0);
    private static final ForgeConfigSpec.DoubleValue MERCHANT_SELL_STOCK_LOW_THRESHOLD = BUILDER
            .comment("Low stock threshold for sell price. If stock / targetStock is below this value, sell price goes up.")
            .defineInRange("merchant.economy.sellStockLowThreshold", AIConfig.MERCHANT_SELL_STOCK_LOW_THRESHOLD, 0.0, 100.0);
    /**
     * History length is limited to 1..365 days.
     */
    private static final ForgeConfigSpec.IntValue MERCHANT_PRICE_HISTORY_DAYS = BUILDER
            .comment("Number of days stored in merchant price history. Used by stockpiling strategy and trend display.")
            .defineInRange("merchant.economy.priceHistoryDays", AIConfig.MERCHANT_PRICE_HISTORY_DAYS, 1, 365);
    private static final ForgeConfigSpec.BooleanValue MERCHANT_UNAFFORDABLE_TRACKING_ENABLED = BUILDER
            .comment("Track buyers who wanted goods but could not afford them. Only affects sell prices when stock is plentiful.")
            .define("merchant.economy.enableUnaffordableTracking", AIConfig.MERCHANT_UNAFFORDABLE_TRACKING_ENABLED);
    /**
     * The lower bound of 1.0 means stock must at least reach the target. With 1.5 and a target of
     * 20, stock has to exceed 30 before unaffordable demand counts.
     */
    private static final ForgeConfigSpec.DoubleValue MERCHANT_UNAFFORDABLE_SURPLUS_THRESHOLD = BUILDER
            .comment("Stock must exceed target stock by this ratio before unaffordable demand can lower sell prices.")
            .defineInRange("merchant.economy.unaffordableSurplusThreshold", AIConfig.MERCHANT_UNAFFORDABLE_SURPLUS_THRESHOLD, 1.0, 100.0);
    /**
     * Both unaffordable price-drop fractions are limited to 0.0..1.0.
     */
    private static final ForgeConfigSpec.DoubleValue MERCHANT_UNAFFORDABLE_PRICE_DROP = BUILDER
            .comment("Sell price drop per unaffordable demand unit when stock is plentiful. 0.02 means 2%.")
            .defineInRange("merchant.economy.unaffordablePriceDrop", AIConfig.MERCHANT_UNAFFORDABLE_PRICE_DROP, 0.0, 1.0);
    private static final ForgeConfigSpec.DoubleValue MERCHANT_UNAFFORDABLE_MAX_PRICE_DROP_PER_DAY = BUILDER
            .comment("Maximum extra daily sell price drop caused by unaffordable demand. 0.10 means 10%.")
            .defineInRange("merchant.economy.unaffordableMaxPriceDropPerDay", AIConfig.MERCHANT_UNAFFORDABLE_MAX_PRICE_DROP_PER_DAY, 0.0, 1.0);
    private static final ForgeConfigSpec.BooleanValue MERCHANT_BASE_PRICE_DRIFT_ENABLED = BUILDER
            .comment("Let merchant base prices slowly drift toward recent traded average prices.")
            .define("merchant.economy.basePriceDriftEnabled", AIConfig.MERCHANT_BASE_PRICE_DRIFT_ENABLED);
    private static final ForgeConfigSpec.DoubleValue MERCHANT_BASE_PRICE_DRIFT_MAX_RATE = BUILDER
            .comment("Maximum daily base-price drift rate. 0.02 means the base price can move 2% toward the traded average per day.")
            .defineInRange("merchant.economy.basePriceDriftMaxRate", AIConfig.MERCHANT_BASE_PRICE_DRIFT_MAX_RATE, 0.0, 1.0);
    /**
     * The lower bound of 1 keeps this volume from being set to zero.
     */
    private static final ForgeConfigSpec.IntValue MERCHANT_BASE_PRICE_DRIFT_VOLUME_FOR_MAX = BUILDER
            .comment("Daily traded units needed to reach maximum base-price drift speed.")
            .defineInRange("merchant.economy.basePriceDriftVolumeForMax", AIConfig.MERCHANT_BASE_PRICE_DRIFT_VOLUME_FOR_MAX, 1, 100_000);
    /**
     * The rate may go up to 10.0, which is 1000%. For example, 0.30 on a trade worth 7 gives 2.1,
     * which rounds up to 3.
     */
    private static final ForgeConfigSpec.DoubleValue TRADE_TAX_RATE = BUILDER
            .comment("Trade tax paid by the buyer. 0.0 disables tax; 0.30 means 30%. Tax is rounded up and removed from circulation for now.")
            .defineInRange("trade.taxRate", AIConfig.TRADE_TAX_RATE, 0.0, 10.0);
    /**
     * Both budget reserves are whole money amounts in 0..100000.
     */
    private static final ForgeConfigSpec.IntValue BUDGET_FOOD_RESERVE_MONEY = BUILDER
            .comment("Money reserved for food before non-essential purchases.")
            .defineInRange("trade.budget.foodReserveMoney", AIConfig.BUDGET_FOOD_RESERVE_MONEY, 0, 100_000);
    private static final ForgeConfigSpec.IntValue BUDGET_HOME_SAVINGS_RESERVE_MONEY = BUILDER
            .comment("Money workers try to keep for returning home instead of spending on non-essential purchases.")
            .defineInRange("trade.budget.homeSavingsReserveMoney", AIConfig.BUDGET_HOME_SAVINGS_RESERVE_MONEY, 0, 100_000);
    /**
     * The upper bound of 0.95 keeps the configured reduction below a full 100%.
     */
    private static final ForgeConfigSpec.DoubleValue PURCHASE_ELASTICITY_HIGH_PRICE_REDUCTION = BUILDER
            .comment("Maximum quantity reduction when a buy price is above its recent average. 0.50 means high prices can halve non-emergency purchases.")
            .defineInRange("trade.purchaseElasticity.highPriceReduction", AIConfig.PURCHASE_ELASTICITY_HIGH_PRICE_REDUCTION, 0.0, 0.95);
    /**
     * The bonus may go up to 3.0, which allows up to 300% more quantity.
     */
    private static final ForgeConfigSpec.DoubleValue PURCHASE_ELASTICITY_LOW_PRICE_BONUS = BUILDER
            .comment("Maximum quantity bonus when a buy price is below its recent average. 0.50 means low prices can increase non-emergency purchases by 50%.")
            .defineInRange("trade.purchaseElasticity.lowPriceBonus", AIConfig.PURCHASE_ELASTICITY_LOW_PRICE_BONUS, 0.0, 3.0);
    /**
     * The window ranges from 0 up to one in-game day of 24000 ticks.
     */
    private static final ForgeConfigSpec.IntValue TRADE_REVERSE_LOOP_BLOCK_TICKS = BUILDER
            .comment("Ticks during which the same trader cannot reverse a trade with the same merchant and item. 0 disables this anti-loop guard.")
            .defineInRange("trade.reverseLoopBlockTicks", AIConfig.TRADE_REVERSE_LOOP_BLOCK_TICKS, 0, 24_000);
    private static final ForgeConfigSpec.BooleanValue HOARDING_STRATEGY_ENABLED = BUILDER
            .comment("Enable speculative stockpiling trades for non-merchant workers.")
            .define("trade.hoarding.enabled", AIConfig.HOARDING_STRATEGY_ENABLED);
    /**
     * Home stock per item kind is limited to 0..4096.
     */
    private static final ForgeConfigSpec.IntValue HOARDING_MAX_HOME_STOCK = BUILDER
            .comment("Maximum items of one kind a worker tries to keep at home for stockpiling.")
            .defineInRange("trade.hoarding.maxHomeStock", AIConfig.HOARDING_MAX_HOME_STOCK, 0, 4096);
    private static final ForgeConfigSpec.IntValue HOARDING_MIN_IDLE_MONEY = BUILDER
            .comment("Money a worker keeps untouched before stockpiling cheap goods.")
            .defineInRange("trade.hoarding.minIdleMoney", AIConfig.HOARDING_MIN_IDLE_MONEY, 0, 100_000);
    private static final ForgeConfigSpec.IntValue HOARDING_MAX_UNITS_PER_TRIP = BUILDER
            .comment("Maximum stockpiled units bought or sold in one speculative trade trip.")
            .defineInRange("trade.hoarding.maxUnitsPerTrip", AIConfig.HOARDING_MAX_UNITS_PER_TRIP, 1, 256);
    /**
     * The cooldown is at least 20 ticks (one second) and at most one in-game day.
     */
    private static final ForgeConfigSpec.IntValue HOARDING_FAILURE_COOLDOWN_TICKS = BUILDER
            .comment("Cooldown after a stockpiling trade fails, in ticks.")
            .defineInRange("trade.hoarding.failureCooldownTicks", AIConfig.HOARDING_FAILURE_COOLDOWN_TICKS, 20, 24_000);
    private static final ForgeConfigSpec.BooleanValue HOARDING_PANIC_ENABLED = BUILDER
            .comment("Enable panic stockpiling when common goods keep getting more expensive.")
            .define("trade.hoarding.panic.enabled", AIConfig.HOARDING_PANIC_ENABLED);
    /**
     * The count of rising days is limited to 1..30.
     */
    private static final ForgeConfigSpec.IntValue HOARDING_PANIC_MIN_RISING_DAYS = BUILDER
            .comment("Minimum consecutive rising days before panic stockpiling may trigger.")
            .defineInRange("trade.hoarding.panic.minRisingDays", AIConfig.HOARDING_PANIC_MIN_RISING_DAYS, 1, 30);
    /**
     * The ratio is current price over average price. For example, a current price of 12 against an
     * average of 10 gives 1.2, which stays under a maximum of 1.5 but exceeds 1.1.
     */
    private static final ForgeConfigSpec.DoubleValue HOARDING_PANIC_MAX_AVERAGE_MULTIPLIER = BUILDER
            .comment("Maximum current-to-average sell price ratio for panic stockpiling.")
            .defineInRange("trade.hoarding.panic.maxAverageMultiplier", AIConfig.HOARDING_PANIC_MAX_AVERAGE_MULTIPLIER, 0.0, 10.0);
    private static final ForgeConfigSpec.IntValue HOARDING_PANIC_MIN_DEMAND = BUILDER
            .comment("Minimum combined demand pressure required for panic stockpiling.")
            .defineInRange("trade.hoarding.panic.minDemand", AIConfig.HOARDING_PANIC_MIN_DEMAND, 0, 100_000);
    private static final ForgeConfigSpec.IntValue HOARDING_PANIC_MAX_UNITS_PER_TRIP = BUILDER
            .comment("Maximum units bought in one panic stockpiling trip.")
            .defineInRange("trade.hoarding.panic.maxUnitsPerTrip", AIConfig.HOARDING_PANIC_MAX_UNITS_PER_TRIP, 1, 256);
    /**
     * The arbitrage cooldowns below share the same bounds of 20..24000 ticks as the hoarding
     * failure cooldown.
     */
    private static final ForgeConfigSpec.BooleanValue ARBITRAGE_ENABLED = BUILDER
            .comment("Enable idle arbitrage trips for non-merchant workers between merchants in the same town.")
            .define("trade.arbitrage.enabled", AIConfig.ARBITRAGE_ENABLED);
    private static final ForgeConfigSpec.IntValue ARBITRAGE_SUCCESS_COOLDOWN_TICKS = BUILDER
            .comment("Cooldown after a successful arbitrage trip, in ticks.")
            .defineInRange("trade.arbitrage.successCooldownTicks", AIConfig.ARBITRAGE_SUCCESS_COOLDOWN_TICKS, 20, 24_000);
    private static final ForgeConfigSpec.IntValue ARBITRAGE_FAILURE_COOLDOWN_TICKS = BUILDER
            .comment("Cooldown after a failed arbitrage trip, in ticks.")
            .defineInRange("trade.arbitrage.failureCooldownTicks", AIConfig.ARBITRAGE_FAILURE_COOLDOWN_TICKS, 20, 24_000);
    private static final ForgeConfigSpec.IntValue ARBITRAGE_MAX_UNITS_PER_TRIP = BUILDER
            .comment("Maximum units moved in one arbitrage trip.")
            .defineInRange("trade.arbitrage.maxUnitsPerTrip", AIConfig.ARBITRAGE_MAX_UNITS_PER_TRIP, 1, 256);
    private static final ForgeConfigSpec.IntValue ARBITRAGE_MIN_IDLE_MONEY = BUILDER
            .comment("Money a worker keeps untouched before trying arbitrage.")
            .defineInRange("trade.arbitrage.minIdleMoney", AIConfig.ARBITRAGE_MIN_IDLE_MONEY, 0, 100_000);
    private static final ForgeConfigSpec.IntValue ARBITRAGE_MIN_PROFIT_MONEY = BUILDER
            .comment("Minimum expected profit in money for one arbitrage trip.")
            .defineInRange("trade.arbitrage.minProfitMoney", AIConfig.ARBITRAGE_MIN_PROFIT_MONEY, 0, 100_000);
    /**
     * For example, a purchase cost of 40 at 0.05 means an expected profit of at least 2.
     */
    private static final ForgeConfigSpec.DoubleValue ARBITRAGE_MIN_PROFIT_RATE = BUILDER
            .comment("Minimum expected profit rate relative to purchase cost. 0.05 means 5%.")
            .defineInRange("trade.arbitrage.minProfitRate", AIConfig.ARBITRAGE_MIN_PROFIT_RATE, 0.0, 10.0);
    /**
     * isPriceEntry checks each list element. defineListAllowEmpty accepts an empty list, which
     * parsePrices turns into an empty map. These literals are repeated in
     * defaultMerchantBuyPrices, so both copies must stay identical, or the prices in force before
     * the first load will differ from the file default.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> MERCHANT_DEFAULT_BUY_PRICES = BUILDER
            .comment("Default merchant buy prices. Format: item_id=price. Buy means merchant buys from workers.")
            .defineListAllowEmpty("merchant.defaultBuyPrices", List.of(
                    "minecraft:wheat=2",
                    "minecraft:bread=10",
                    "minecraft:cobblestone=1",
                    "minecraft:carrot=3",
                    "minecraft:potato=3",
                    "minecraft:beetroot=3"
            ), Config::isPriceEntry);
    /**
     * Validated the same way as the buy list. The literals here must match
     * defaultMerchantSellPrices.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> MERCHANT_DEFAULT_SELL_PRICES = BUILDER
            .comment("Default merchant sell prices. Format: item_id=price. Sell means merchant sells to workers.")
            .defineListAllowEmpty("merchant.defaultSellPrices", List.of(
                    "minecraft:wheat=3",
                    "minecraft:wheat_seeds=1",
                    "minecraft:bread=12",
                    "minecraft:cobblestone=2",
                    "minecraft:carrot=4",
                    "minecraft:potato=4",
                    "minecraft:beetroot_seeds=2"
            ), Config::isPriceEntry);
    private static final ForgeConfigSpec.IntValue WORKSHOP_MORNING_CASH_TARGET = BUILDER
            .comment("Money workshop workers take from home each morning for materials and food.")
            .defineInRange("workshop.morningCashTarget", AIConfig.WORKSHOP_MORNING_CASH_TARGET, 0, 100_000);
    /**
     * Both trip limits accept 0, and allow at most 100 trips per day.
     */
    private static final ForgeConfigSpec.IntValue WORKSHOP_MAX_BUY_TRIPS_PER_DAY = BUILDER
            .comment("Maximum worker material-buying trips per day.")
            .defineInRange("workshop.maxBuyTripsPerDay", AIConfig.WORKSHOP_MAX_BUY_TRIPS_PER_DAY, 0, 100);
    private static final ForgeConfigSpec.IntValue WORKSHOP_MAX_SELL_TRIPS_PER_DAY = BUILDER
            .comment("Maximum worker product-selling trips per day.")
            .defineInRange("workshop.maxSellTripsPerDay", AIConfig.WORKSHOP_MAX_SELL_TRIPS_PER_DAY, 0, 100);
    private static final ForgeConfigSpec.IntValue WORKSHOP_RESERVED_BREAD = Config.BUILDER
            .comment("Legacy bread reserve setting. Current food reserve behavior is mainly handled by FoodPolicy.")
            .defineInRange("workshop.reservedBread", AIConfig.WORKSHOP_RESERVED_BREAD, 0, 64);
    /**
     * For example, 200 base ticks and 40 ticks per craft over 3 batches gives 200 + 3 * 40 = 320
     * ticks.
     */
    private static final ForgeConfigSpec.IntValue WORKSHOP_PROCESS_BASE_TICKS = BUILDER
            .comment("Base ticks for each workshop processing task.")
            .defineInRange("workshop.processBaseTicks", AIConfig.WORKSHOP_PROCESS_BASE_TICKS, 0, 24_000);
    private static final ForgeConfigSpec.IntValue WORKSHOP_PROCESS_TICKS_PER_CRAFT = BUILDER
            .comment("Extra ticks per craft batch. Total processing time = base ticks + craft batches * this value.")
            .defineInRange("workshop.processTicksPerCraft", AIConfig.WORKSHOP_PROCESS_TICKS_PER_CRAFT, 0, 24_000);
    private static final ForgeConfigSpec.IntValue RESOURCE_MORNING_CASH_TARGET = BUILDER
            .comment("Money resource workers take from home each morning for food and incidental trades.")
            .defineInRange("resource.morningCashTarget", AIConfig.RESOURCE_MORNING_CASH_TARGET, 0, 100_000);
    private static final ForgeConfigSpec.IntValue RESOURCE_SELL_SUCCESS_COOLDOWN_TICKS = BUILDER
            .comment("Cooldown after a resource worker successfully sells resources.")
            .defineInRange("resource.sellSuccessCooldownTicks", AIConfig.RESOURCE_SELL_SUCCESS_COOLDOWN_TICKS, 0, 24_000);
    /**
     * The batch size is limited to 1..64 items.
     */
    private static final ForgeConfigSpec.IntValue RESOURCE_SELL_MIN_BATCH = BUILDER
            .comment("Minimum carried resource items before a resource worker starts a routine selling trip. Late workday may sell smaller batches.")
            .defineInRange("resource.sellMinBatch", AIConfig.RESOURCE_SELL_MIN_BATCH, 1, 64);

    private static final ForgeConfigSpec.IntValue CHAT_BASE_RELATION_GAIN = BUILDER
            .comment("Base relationship gain after a complete casual chat.")
            .defineInRange("chat.baseRelationGain", AIConfig.CHAT_BASE_RELATION_GAIN, 0, 100);
    /**
     * The minimum and maximum durations each accept 1..600 seconds on their own. onLoad sorts
     * them, so AIConfig always receives a minimum no larger than the maximum.
     */
    private static final ForgeConfigSpec.IntValue CHAT_MIN_DURATION_SECONDS = BUILDER
            .comment("Minimum casual chat duration in seconds.")
            .defineInRange("chat.chatDurationMinSeconds", AIConfig.CHAT_MIN_DURATION_SECONDS, 1, 600);
    private static final ForgeConfigSpec.IntValue CHAT_MAX_DURATION_SECONDS = BUILDER
            .comment("Maximum casual chat duration in seconds.")
            .defineInRange("chat.chatDurationMaxSeconds", AIConfig.CHAT_MAX_DURATION_SECONDS, 1, 600);
    /**
     * The cooldown is limited to 0..120 minutes.
     */
    private static final ForgeConfigSpec.IntValue CHAT_COOLDOWN_MINUTES = BUILDER
            .comment("Minimum cooldown after a casual chat, in minutes. Applies to both participants and the same pair.")
            .defineInRange("chat.chatCooldownMinutes", AIConfig.CHAT_COOLDOWN_MINUTES, 0, 120);
    private static final ForgeConfigSpec.IntValue CHAT_MAX_CHATS_PER_WANDER = BUILDER
            .comment("Maximum casual chats one Steve can complete during one evening wander task.")
            .defineInRange("chat.maxChatsPerWander", AIConfig.CHAT_MAX_CHATS_PER_WANDER, 0, 20);
    /**
     * The threshold accepts negative values down to -100.
     */
    private static final ForgeConfigSpec.IntValue CHAT_GIFT_RELATION_THRESHOLD = BUILDER
            .comment("Minimum relationship required before a Steve may give a small gift after chatting.")
            .defineInRange("chat.giftRelationThreshold", AIConfig.CHAT_GIFT_RELATION_THRESHOLD, -100, 100);
    private static final ForgeConfigSpec.DoubleValue CHAT_GIFT_CHANCE = BUILDER
            .comment("Chance that a high-relationship chat ends with a small inventory gift. 0.15 means 15%.")
            .defineInRange("chat.giftChance", AIConfig.CHAT_GIFT_CHANCE, 0.0, 1.0);

    /**
     * The validator runs the full parseRecipe on each element. An element is accepted only if it
     * is a String with five '|'-separated fields, at least one ingredient with a positive count,
     * and a positive output count. These literals are repeated in defaultWorkshopRecipes and must
     * stay in step with it.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> WORKSHOP_DEFAULT_RECIPES = BUILDER
            .comment("Default workshop recipes. Format: id|input_id:count,input_id:count|output_id:count|time|description")
            .defineListAllowEmpty("workshop.defaultRecipes", List.of(
                    "wheat_to_bread|minecraft:wheat:3|minecraft:bread:1|30s|3 wheat to 1 bread",
                    "wheat_to_seeds|minecraft:wheat:1|minecraft:wheat_seeds:2|10s|1 wheat to 2 seeds"
            ), value -> value instanceof String text && parseRecipe(text) != null);

    /**
     * SPEC is built after every define above, so an entry declared below this line would not be
     * part of it. onLoad recognizes its own config by comparing against this exact instance.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * This map holds the prices in force before the first config event. onLoad assigns a new map
     * rather than changing this one, so code holding an older reference keeps the older prices.
     * parsePrices uses a LinkedHashMap, so keys keep their list order.
     */
    public static Map<String, Integer> defaultMerchantBuyPrices = parsePrices(List.of(
            "minecraft:wheat=2",
            "minecraft:bread=10",
            "minecraft:cobblestone=1",
            "minecraft:carrot=3",
            "minecraft:potato=3",
            "minecraft:beetroot=3"
    ));
    /**
     * This is the sell-side counterpart, built and replaced the same way as the buy map.
     */
    public static Map<String, Integer> defaultMerchantSellPrices = parsePrices(List.of(
            "minecraft:wheat=3",
            "minecraft:wheat_seeds=1",
            "minecraft:bread=12",
            "minecraft:cobblestone=2",
            "minecraft:carrot=4",
            "minecraft:potato=4",
            "minecraft:beetroot_seeds=2"
    ));
    /**
     * This list is built through parseRecipes, so it is the unmodifiable list that Stream.toList
     * returns. onLoad swaps in a new list on every load.
     */
    public static List<WorkshopRecipe> defaultWorkshopRecipes = parseRecipes(List.of(
            "wheat_to_bread|minecraft:wheat:3|minecraft:bread:1|30s|3 wheat to 1 bread",
            "wheat_to_seeds|minecraft:wheat:1|minecraft:wheat_seeds:2|10s|1 wheat to 2 seeds"
    ));

    /**
     * The constructor is private because all state and behavior in this class are static.
     */
    private Config() {
    }

    /**
     * Runs for both the first load and later reloads, since ModConfigEvent is the parent of
     * Forge's loading and reloading events. The AIConfig fields start out holding the same
     * defaults that were passed to define. As a result, AI code reads one set of fields that are
     * valid both before and after loading.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // The mod bus delivers this event for every config the mod registers. The identity check
        // skips any config built from a different spec.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Values are copied in the same order as the declarations above. A new entry needs both a
        // define and a line here, or AIConfig keeps its compiled default.
        AIConfig.AI_STATUS_REPORT_ENABLED = AI_STATUS_REPORT_ENABLED.get();
        AIConfig.AI_STATUS_REPORT_INTERVAL = AI_STATUS_REPORT_INTERVAL.get();
        AIConfig.TOWN_OFFLINE_SIMULATION_ENABLED = TOWN_OFFLINE_SIMULATION_ENABLED.get();
        AIConfig.TOWN_OFFLINE_SIMULATION_MIN_TICKS = TOWN_OFFLINE_SIMULATION_MIN_TICKS.get();
        AIConfig.TOWN_OFFLINE_SIMULATION_MAX_DAYS = TOWN_OFFLINE_SIMULATION_MAX_DAYS.get();
        AIConfig.TOWN_OFFLINE_RESOURCE_AUTO_SELL_RATIO = TOWN_OFFLINE_RESOURCE_AUTO_SELL_RATIO.get();
        AIConfig.TOWN_OFFLINE_HOME_STOCK_TRADE_RATIO = TOWN_OFFLINE_HOME_STOCK_TRADE_RATIO.get();
        AIConfig.TOWN_OFFLINE_WORKSHOP_MATERIAL_BUY_RATIO = TOWN_OFFLINE_WORKSHOP_MATERIAL_BUY_RATIO.get();
        AIConfig.TOWN_OFFLINE_DAILY_LIVING_COST = TOWN_OFFLINE_DAILY_LIVING_COST.get();
        AIConfig.TOWN_MONEY_MINTING_ENABLED = TOWN_MONEY_MINTING_ENABLED.get();
        AIConfig.TOWN_MONEY_MINT_TRADE_RATE = TOWN_MONEY_MINT_TRADE_RATE.get();
        AIConfig.TOWN_MONEY_MINT_PRODUCTION_RATE = TOWN_MONEY_MINT_PRODUCTION_RATE.get();
        AIConfig.TOWN_MONEY_MINT_MAX_PER_DAY = TOWN_MONEY_MINT_MAX_PER_DAY.get();
        AIConfig.FARM_WORK_REFRESH_INTERVAL = FARM_WORK_REFRESH_INTERVAL.get();
        AIConfig.FARMER_MORNING_CASH_TARGET = FARMER_MORNING_CASH_TARGET.get();
        AIConfig.FARMER_MAX_HARVEST_PER_PLAN = FARMER_MAX_HARVEST_PER_PLAN.get();
        AIConfig.FARMER_MAX_PLANT_PER_PLAN = FARMER_MAX_PLANT_PER_PLAN.get();
        AIConfig.FARMER_PATROL_IDLE_TICKS = FARMER_PATROL_IDLE_TICKS.get();
        AIConfig.MERCHANT_MORNING_CASH_TARGET = MERCHANT_MORNING_CASH_TARGET.get();
        AIConfig.MERCHANT_TARGET_STOCK_MULTIPLIER = MERCHANT_TARGET_STOCK_MULTIPLIER.get();
        AIConfig.MERCHANT_MIN_TARGET_STOCK = MERCHANT_MIN_TARGET_STOCK.get();
        AIConfig.MERCHANT_MAX_TARGET_STOCK = MERCHANT_MAX_TARGET_STOCK.get();
        AIConfig.MERCHANT_MIN_BUY_PRICE_MULTIPLIER = MERCHANT_MIN_BUY_PRICE_MULTIPLIER.get();
        AIConfig.MERCHANT_MAX_BUY_PRICE_MULTIPLIER = MERCHANT_MAX_BUY_PRICE_MULTIPLIER.get();
        AIConfig.MERCHANT_MIN_SELL_PRICE_MULTIPLIER = MERCHANT_MIN_SELL_PRICE_MULTIPLIER.get();
        AIConfig.MERCHANT_MAX_SELL_PRICE_MULTIPLIER = MERCHANT_MAX_SELL_PRICE_MULTIPLIER.get();
        AIConfig.MERCHANT_BUY_PRICE_CHANGE_MIN_MULTIPLIER = MERCHANT_BUY_PRICE_CHANGE_MIN_MULTIPLIER.get();
        AIConfig.MERCHANT_BUY_PRICE_CHANGE_MAX_MULTIPLIER = MERCHANT_BUY_PRICE_CHANGE_MAX_MULTIPLIER.get();
        AIConfig.MERCHANT_SELL_STOCK_HIGH_THRESHOLD = MERCHANT_SELL_STOCK_HIGH_THRESHOLD.get();
        AIConfig.MERCHANT_SELL_STOCK_LOW_THRESHOLD = MERCHANT_SELL_STOCK_LOW_THRESHOLD.get();
        AIConfig.MERCHANT_PRICE_HISTORY_DAYS = MERCHANT_PRICE_HISTORY_DAYS.get();
        AIConfig.MERCHANT_UNAFFORDABLE_TRACKING_ENABLED = MERCHANT_UNAFFORDABLE_TRACKING_ENABLED.get();
        AIConfig.MERCHANT_UNAFFORDABLE_SURPLUS_THRESHOLD = MERCHANT_UNAFFORDABLE_SURPLUS_THRESHOLD.get();
        AIConfig.MERCHANT_UNAFFORDABLE_PRICE_DROP = MERCHANT_UNAFFORDABLE_PRICE_DROP.get();
        AIConfig.MERCHANT_UNAFFORDABLE_MAX_PRICE_DROP_PER_DAY = MERCHANT_UNAFFORDABLE_MAX_PRICE_DROP_PER_DAY.get();
        AIConfig.MERCHANT_BASE_PRICE_DRIFT_ENABLED = MERCHANT_BASE_PRICE_DRIFT_ENABLED.get();
        AIConfig.MERCHANT_BASE_PRICE_DRIFT_MAX_RATE = MERCHANT_BASE_PRICE_DRIFT_MAX_RATE.get();
        AIConfig.MERCHANT_BASE_PRICE_DRIFT_VOLUME_FOR_MAX = MERCHANT_BASE_PRICE_DRIFT_VOLUME_FOR_MAX.get();
        AIConfig.TRADE_TAX_RATE = TRADE_TAX_RATE.get();
        AIConfig.BUDGET_FOOD_RESERVE_MONEY = BUDGET_FOOD_RESERVE_MONEY.get();
        AIConfig.BUDGET_HOME_SAVINGS_RESERVE_MONEY = BUDGET_HOME_SAVINGS_RESERVE_MONEY.get();
        AIConfig.PURCHASE_ELASTICITY_HIGH_PRICE_REDUCTION = PURCHASE_ELASTICITY_HIGH_PRICE_REDUCTION.get();
        AIConfig.PURCHASE_ELASTICITY_LOW_PRICE_BONUS = PURCHASE_ELASTICITY_LOW_PRICE_BONUS.get();
        AIConfig.TRADE_REVERSE_LOOP_BLOCK_TICKS = TRADE_REVERSE_LOOP_BLOCK_TICKS.get();
        AIConfig.HOARDING_STRATEGY_ENABLED = HOARDING_STRATEGY_ENABLED.get();
        AIConfig.HOARDING_MAX_HOME_STOCK = HOARDING_MAX_HOME_STOCK.get();
        AIConfig.HOARDING_MIN_IDLE_MONEY = HOARDING_MIN_IDLE_MONEY.get();
        AIConfig.HOARDING_MAX_UNITS_PER_TRIP = HOARDING_MAX_UNITS_PER_TRIP.get();
        AIConfig.HOARDING_FAILURE_COOLDOWN_TICKS = HOARDING_FAILURE_COOLDOWN_TICKS.get();
        AIConfig.HOARDING_PANIC_ENABLED = HOARDING_PANIC_ENABLED.get();
        AIConfig.HOARDING_PANIC_MIN_RISING_DAYS = HOARDING_PANIC_MIN_RISING_DAYS.get();
        AIConfig.HOARDING_PANIC_MAX_AVERAGE_MULTIPLIER = HOARDING_PANIC_MAX_AVERAGE_MULTIPLIER.get();
        AIConfig.HOARDING_PANIC_MIN_DEMAND = HOARDING_PANIC_MIN_DEMAND.get();
        AIConfig.HOARDING_PANIC_MAX_UNITS_PER_TRIP = HOARDING_PANIC_MAX_UNITS_PER_TRIP.get();
        AIConfig.ARBITRAGE_ENABLED = ARBITRAGE_ENABLED.get();
        AIConfig.ARBITRAGE_SUCCESS_COOLDOWN_TICKS = ARBITRAGE_SUCCESS_COOLDOWN_TICKS.get();
        AIConfig.ARBITRAGE_FAILURE_COOLDOWN_TICKS = ARBITRAGE_FAILURE_COOLDOWN_TICKS.get();
        AIConfig.ARBITRAGE_MAX_UNITS_PER_TRIP = ARBITRAGE_MAX_UNITS_PER_TRIP.get();
        AIConfig.ARBITRAGE_MIN_IDLE_MONEY = ARBITRAGE_MIN_IDLE_MONEY.get();
        AIConfig.ARBITRAGE_MIN_PROFIT_MONEY = ARBITRAGE_MIN_PROFIT_MONEY.get();
        AIConfig.ARBITRAGE_MIN_PROFIT_RATE = ARBITRAGE_MIN_PROFIT_RATE.get();
        AIConfig.WORKSHOP_MORNING_CASH_TARGET = WORKSHOP_MORNING_CASH_TARGET.get();
        AIConfig.WORKSHOP_MAX_BUY_TRIPS_PER_DAY = WORKSHOP_MAX_BUY_TRIPS_PER_DAY.get();
        AIConfig.WORKSHOP_MAX_SELL_TRIPS_PER_DAY = WORKSHOP_MAX_SELL_TRIPS_PER_DAY.get();
        AIConfig.WORKSHOP_RESERVED_BREAD = WORKSHOP_RESERVED_BREAD.get();
        AIConfig.WORKSHOP_PROCESS_BASE_TICKS = WORKSHOP_PROCESS_BASE_TICKS.get();
        AIConfig.WORKSHOP_PROCESS_TICKS_PER_CRAFT = WORKSHOP_PROCESS_TICKS_PER_CRAFT.get();
        AIConfig.RESOURCE_MORNING_CASH_TARGET = RESOURCE_MORNING_CASH_TARGET.get();
        AIConfig.RESOURCE_SELL_SUCCESS_COOLDOWN_TICKS = RESOURCE_SELL_SUCCESS_COOLDOWN_TICKS.get();
        AIConfig.RESOURCE_SELL_MIN_BATCH = RESOURCE_SELL_MIN_BATCH.get();
        AIConfig.CHAT_BASE_RELATION_GAIN = CHAT_BASE_RELATION_GAIN.get();
        // Reading both values and taking the min and max tolerates a swapped pair. For example, 45
        // and 20 in the file become a minimum of 20 and a maximum of 45.
        AIConfig.CHAT_MIN_DURATION_SECONDS = Math.min(CHAT_MIN_DURATION_SECONDS.get(), CHAT_MAX_DURATION_SECONDS.get());
        AIConfig.CHAT_MAX_DURATION_SECONDS = Math.max(CHAT_MIN_DURATION_SECONDS.get(), CHAT_MAX_DURATION_SECONDS.get());
        AIConfig.CHAT_COOLDOWN_MINUTES = CHAT_COOLDOWN_MINUTES.get();
        AIConfig.CHAT_MAX_CHATS_PER_WANDER = CHAT_MAX_CHATS_PER_WANDER.get();
        AIConfig.CHAT_GIFT_RELATION_THRESHOLD = CHAT_GIFT_RELATION_THRESHOLD.get();
        AIConfig.CHAT_GIFT_CHANCE = CHAT_GIFT_CHANCE.get();
        // The price lists are re-parsed on every load. Entries that fail to parse are dropped
        // silently, and an empty list yields an empty map.
        defaultMerchantBuyPrices = parsePrices(MERCHANT_DEFAULT_BUY_PRICES.get());
        defaultMerchantSellPrices = parsePrices(MERCHANT_DEFAULT_SELL_PRICES.get());
        // If the recipe list is empty or every entry in it is invalid, defaultWorkshopRecipes
        // becomes an empty list.
        defaultWorkshopRecipes = parseRecipes(WORKSHOP_DEFAULT_RECIPES.get());
    }

    /**
     * Serves as the element validator for both price lists. It returns true only for a String that
     * parsePrice accepts, such as "minecraft:bread=10". It rejects "minecraft:bread=0",
     * "minecraft:bread" and any element that is not a String.
     */
    private static boolean isPriceEntry(Object value) {
        return value instanceof String text && parsePrice(text) != null;
    }

    /**
     * Builds an ordered map from item to price, skipping any entry that parsePrice rejects. For a
     * duplicate item the later price wins, but the key keeps the position of its first appearance,
     * because LinkedHashMap.put does not move an existing key.
     */
    private static Map<String, Integer> parsePrices(List<? extends String> entries) {
        Map<String, Integer> prices = new LinkedHashMap<>();
        for (String entry : entries) {
            Map.Entry<String, Integer> parsed = parsePrice(entry);
            if (parsed != null) {
                prices.put(parsed.getKey(), parsed.getValue());
            }
        }
        return prices;
    }

    /**
     * Splits on the first '=' only, so in "a=b=c" the price text is "b=c", which then fails to
     * parse. Both sides are trimmed, so " minecraft:wheat = 2 " yields minecraft:wheat with price
     * 2.
     */
    private static Map.Entry<String, Integer> parsePrice(String entry) {
        String[] parts = entry.split("=", 2);
        // When the text contains no '=', split returns a single part, and the entry is rejected.
        if (parts.length != 2) {
            return null;
        }
        try {
            // Integer.parseInt throws NumberFormatException for text beyond the int range as well
            // as for non-numeric text, so overflowing prices are dropped too.
            int price = Integer.parseInt(parts[1].trim());
            // A zero or negative price counts as invalid, in the same way as unparsable text.
            return price > 0 ? Map.entry(parts[0].trim(), price) : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Keeps list order and drops the null results that parseRecipe returns for invalid entries.
     */
    private static List<WorkshopRecipe> parseRecipes(List<? extends String> entries) {
        return entries.stream()
                .map(Config::parseRecipe)
                .filter(recipe -> recipe != null)
                .toList();
    }

    /**
     * Parses "id|ingredients|output|time|description". The limit of 5 keeps any further '|' inside
     * the description. The first default traces to id wheat_to_bread, ingredients
     * {minecraft:wheat=3}, output minecraft:bread x1, time "30s" and description "3 wheat to 1
     * bread". The time is passed on as trimmed text and is not converted here.
     */
    private static WorkshopRecipe parseRecipe(String entry) {
        String[] parts = entry.split("\\|", 5);
        // Fewer than five fields returns null. An entry that ends in a bare '|' still has five
        // parts, because a positive split limit keeps the trailing empty string.
        if (parts.length != 5) {
            return null;
        }
        Map<String, Integer> ingredients = parseIngredients(parts[1]);
        Map.Entry<String, Integer> output = parseItemCount(parts[2]);
        // parseItemCount lets zero and negative counts through, so the output count is checked
        // here. Ingredients with such counts were already dropped in parseIngredients.
        if (ingredients.isEmpty() || output == null || output.getValue() <= 0) {
            return null;
        }
        // The id, time and description are trimmed here. The output item id already comes trimmed
        // from parseItemCount.
        return new WorkshopRecipe(parts[0].trim(), ingredients, output.getKey(), output.getValue(), parts[3].trim(), parts[4].trim());
    }

    /**
     * Splits the text on ',' and keeps each part with a positive count. Bad parts are skipped, so
     * "minecraft:wheat:3,oops" still gives {minecraft:wheat=3}. For a repeated item the later
     * count replaces the earlier one: "minecraft:wheat:3,minecraft:wheat:2" gives wheat=2.
     */
    private static Map<String, Integer> parseIngredients(String text) {
        Map<String, Integer> ingredients = new LinkedHashMap<>();
        for (String part : text.split(",")) {
            Map.Entry<String, Integer> parsed = parseItemCount(part);
            if (parsed != null && parsed.getValue() > 0) {
                ingredients.put(parsed.getKey(), parsed.getValue());
            }
        }
        return ingredients;
    }

    /**
     * Splits at the last ':' because item ids contain a namespace colon, so "minecraft:wheat:3"
     * gives id "minecraft:wheat" and count 3. Zero and negative counts are returned as they are,
     * and the callers decide whether to accept them.
     */
    private static Map.Entry<String, Integer> parseItemCount(String text) {
        int split = text.lastIndexOf(':');
        // split <= 0 covers text with no colon (-1) and text that starts with a colon. split >=
        // length - 1 covers a trailing colon with nothing after it.
        if (split <= 0 || split >= text.length() - 1) {
            return null;
        }
        try {
            String itemId = text.substring(0, split).trim();
            // "minecraft:wheat" with no count splits at its namespace colon. It then fails here
            // because "wheat" is not a number, and null is returned.
            int count = Integer.parseInt(text.substring(split + 1).trim());
            return Map.entry(itemId, count);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
