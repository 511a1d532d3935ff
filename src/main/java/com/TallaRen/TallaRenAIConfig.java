/*
 * Declares a Forge config spec for the AI tuning settings and mirrors the loaded values into the
 * static fields of AIConfig. Each scalar setting takes its default from the AIConfig field it
 * later overwrites. When a ModConfigEvent arrives for this spec, onLoad copies every scalar
 * across. It also re-parses the merchant price lists and workshop recipe strings into the public
 * static fields. Until that happens, those fields hold parses of the same built-in default
 * strings. The same parsers serve twice: as per-element validators inside the spec, and as
 * converters at load time, where entries that fail are dropped rather than reported.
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
public final class TallaRenAIConfig {
    /**
     * Shared by every field initializer below. Static initializers run in text order, so all
     * defines must appear above the BUILDER.build() call that creates SPEC.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * The default is read from AIConfig when this class initializes. Whatever AIConfig holds at
     * that moment becomes the value written into a freshly generated config file.
     */
    private static final ForgeConfigSpec.BooleanValue AI_STATUS_REPORT_ENABLED = BUILDER
            .comment("Enable low-frequency Steve AI status summary logs.")
            .define("ai.statusReportEnabled", AIConfig.AI_STATUS_REPORT_ENABLED);

    /**
     * Range 20 to 12000 ticks, which is 1 second to 10 minutes at 20 ticks per second. The spec
     * does not accept values outside the declared range.
     */
    private static final ForgeConfigSpec.IntValue AI_STATUS_REPORT_INTERVAL = BUILDER
            .comment("Ticks between AI status summary logs per Steve.")
            .defineInRange("ai.statusReportInterval", AIConfig.AI_STATUS_REPORT_INTERVAL, 20, 12000);

    private static final ForgeConfigSpec.IntValue FARM_WORK_REFRESH_INTERVAL = BUILDER
            .comment("Ticks between farmer farm-work scans.")
            .defineInRange("farmer.farmWorkRefreshInterval", AIConfig.FARM_WORK_REFRESH_INTERVAL, 100, 24000);

    private static final ForgeConfigSpec.IntValue FARMER_MORNING_CASH_TARGET = BUILDER
            .comment("Emerald money farmers take from home each morning.")
            .defineInRange("farmer.morningCashTarget", AIConfig.FARMER_MORNING_CASH_TARGET, 0, 10000);

    private static final ForgeConfigSpec.IntValue FARMER_MAX_HARVEST_PER_PLAN = BUILDER
            .comment("Maximum harvest tasks generated per farmer work plan.")
            .defineInRange("farmer.maxHarvestPerPlan", AIConfig.FARMER_MAX_HARVEST_PER_PLAN, 1, 256);

    private static final ForgeConfigSpec.IntValue FARMER_MAX_PLANT_PER_PLAN = BUILDER
            .comment("Maximum plant tasks generated per farmer work plan.")
            .defineInRange("farmer.maxPlantPerPlan", AIConfig.FARMER_MAX_PLANT_PER_PLAN, 1, 256);

    private static final ForgeConfigSpec.IntValue FARMER_PATROL_IDLE_TICKS = BUILDER
            .comment("Ticks farmers wait after each patrol move.")
            .defineInRange("farmer.patrolIdleTicks", AIConfig.FARMER_PATROL_IDLE_TICKS, 20, 24000);

    private static final ForgeConfigSpec.IntValue MERCHANT_MORNING_CASH_TARGET = BUILDER
            .comment("Emerald money merchants take from home each morning.")
            .defineInRange("merchant.morningCashTarget", AIConfig.MERCHANT_MORNING_CASH_TARGET, 0, 100000);

    /**
     * A double between 0.0 and 10.0, copied unchanged into AIConfig.TRADE_TAX_RATE. For example,
     * 0.30 stands for a 30% rate.
     */
    private static final ForgeConfigSpec.DoubleValue TRADE_TAX_RATE = BUILDER
            .comment("Extra tax paid by the buyer on every trade. 0.30 means a 30% tax. Tax is rounded up to whole emerald money and removed from circulation for now.")
            .defineInRange("trade.taxRate", AIConfig.TRADE_TAX_RATE, 0.0D, 10.0D);

    private static final ForgeConfigSpec.BooleanValue HOARDING_STRATEGY_ENABLED = BUILDER
            .comment("Enable speculative stockpiling trades for non-merchant workers.")
            .define("trade.hoarding.enabled", AIConfig.HOARDING_STRATEGY_ENABLED);

    private static final ForgeConfigSpec.IntValue HOARDING_MAX_HOME_STOCK = BUILDER
            .comment("Maximum items of one kind a worker tries to keep at home for stockpiling.")
            .defineInRange("trade.hoarding.maxHomeStock", AIConfig.HOARDING_MAX_HOME_STOCK, 0, 4096);

    private static final ForgeConfigSpec.IntValue HOARDING_MIN_IDLE_MONEY = BUILDER
            .comment("Money a worker keeps untouched before stockpiling cheap goods.")
            .defineInRange("trade.hoarding.minIdleMoney", AIConfig.HOARDING_MIN_IDLE_MONEY, 0, 100000);

    private static final ForgeConfigSpec.IntValue HOARDING_MAX_UNITS_PER_TRIP = BUILDER
            .comment("Maximum stockpiled units bought or sold in one speculative trade trip.")
            .defineInRange("trade.hoarding.maxUnitsPerTrip", AIConfig.HOARDING_MAX_UNITS_PER_TRIP, 1, 256);

    private static final ForgeConfigSpec.IntValue HOARDING_FAILURE_COOLDOWN_TICKS = BUILDER
            .comment("Cooldown after a stockpiling trade fails.")
            .defineInRange("trade.hoarding.failureCooldownTicks", AIConfig.HOARDING_FAILURE_COOLDOWN_TICKS, 20, 24000);

    /**
     * Each element must pass isPriceEntry, so it needs a positive integer after the first '='. The
     * list itself may be empty. These literals are repeated in defaultMerchantBuyPrices, and
     * editing only one copy makes the pre-load and post-load defaults differ.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> MERCHANT_DEFAULT_BUY_PRICES = BUILDER
            .comment("Default merchant buy prices. Format: item_id=price. Buy means merchant buys from workers/farmers.")
            .defineListAllowEmpty("merchant.defaultBuyPrices", List.of(
                    "minecraft:wheat=2",
                    "minecraft:bread=10",
                    "minecraft:cobblestone=1",
                    "minecraft:carrot=3",
                    "minecraft:potato=3",
                    "minecraft:beetroot=3"
            ), TallaRenAIConfig::isPriceEntry);

    /**
     * Validated the same way as the buy list. Its literals are likewise duplicated in
     * defaultMerchantSellPrices.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> MERCHANT_DEFAULT_SELL_PRICES = BUILDER
            .comment("Default merchant sell prices. Format: item_id=price. Sell means merchant sells to workers/farmers.")
            .defineListAllowEmpty("merchant.defaultSellPrices", List.of(
                    "minecraft:wheat=3",
                    "minecraft:wheat_seeds=1",
                    "minecraft:bread=12",
                    "minecraft:cobblestone=2",
                    "minecraft:carrot=4",
                    "minecraft:potato=4",
                    "minecraft:beetroot_seeds=2"
            ), TallaRenAIConfig::isPriceEntry);

    private static final ForgeConfigSpec.IntValue WORKSHOP_MORNING_CASH_TARGET = BUILDER
            .comment("Emerald money workers take from home each morning.")
            .defineInRange("workshop.morningCashTarget", AIConfig.WORKSHOP_MORNING_CASH_TARGET, 0, 100000);

    private static final ForgeConfigSpec.IntValue WORKSHOP_MAX_BUY_TRIPS_PER_DAY = BUILDER
            .comment("Maximum worker material-buying trips per day.")
            .defineInRange("workshop.maxBuyTripsPerDay", AIConfig.WORKSHOP_MAX_BUY_TRIPS_PER_DAY, 0, 100);

    private static final ForgeConfigSpec.IntValue WORKSHOP_MAX_SELL_TRIPS_PER_DAY = BUILDER
            .comment("Maximum worker product-selling trips per day.")
            .defineInRange("workshop.maxSellTripsPerDay", AIConfig.WORKSHOP_MAX_SELL_TRIPS_PER_DAY, 0, 100);

    private static final ForgeConfigSpec.IntValue WORKSHOP_RESERVED_BREAD = BUILDER
            .comment("Bread workers keep for themselves and will not sell/store.")
            .defineInRange("workshop.reservedBread", AIConfig.WORKSHOP_RESERVED_BREAD, 0, 64);

    private static final ForgeConfigSpec.IntValue WORKSHOP_PROCESS_BASE_TICKS = BUILDER
            .comment("Base ticks for each workshop processing task.")
            .defineInRange("workshop.processBaseTicks", AIConfig.WORKSHOP_PROCESS_BASE_TICKS, 0, 24000);

    private static final ForgeConfigSpec.IntValue WORKSHOP_PROCESS_TICKS_PER_CRAFT = BUILDER
            .comment("Extra ticks per craft batch in workshop processing.")
            .defineInRange("workshop.processTicksPerCraft", AIConfig.WORKSHOP_PROCESS_TICKS_PER_CRAFT, 0, 24000);

    /**
     * Each element is accepted only if parseRecipe can build a recipe from it. For example, the
     * first default parses to id "wheat_to_bread", ingredients {minecraft:wheat=3}, output
     * minecraft:bread with count 1, time "30s" kept as raw text, and the trailing description.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> WORKSHOP_DEFAULT_RECIPES = BUILDER
            .comment("Default workshop recipes. Format: id|input_id:count,input_id:count|output_id:count|time|description")
            .defineListAllowEmpty("workshop.defaultRecipes", List.of(
                    "wheat_to_bread|minecraft:wheat:3|minecraft:bread:1|30s|3 wheat to 1 bread",
                    "wheat_to_seeds|minecraft:wheat:1|minecraft:wheat_seeds:2|10s|1 wheat to 2 seeds"
            ), value -> value instanceof String text && parseRecipe(text) != null);

    /**
     * onLoad compares incoming configs against this exact instance by reference.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * Public and reassignable. It holds the parsed built-in list until onLoad replaces the whole
     * map with the parsed config value.
     */
    public static Map<String, Integer> defaultMerchantBuyPrices = parsePrices(List.of(
            "minecraft:wheat=2",
            "minecraft:bread=10",
            "minecraft:cobblestone=1",
            "minecraft:carrot=3",
            "minecraft:potato=3",
            "minecraft:beetroot=3"
    ));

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
     * Stream.toList gives an unmodifiable list, both here and after every reload.
     */
    public static List<WorkshopRecipe> defaultWorkshopRecipes = parseRecipes(List.of(
            "wheat_to_bread|minecraft:wheat:3|minecraft:bread:1|30s|3 wheat to 1 bread",
            "wheat_to_seeds|minecraft:wheat:1|minecraft:wheat_seeds:2|10s|1 wheat to 2 seeds"
    ));

    private TallaRenAIConfig() {
    }

    /**
     * ModConfigEvent is the parent type of Forge's loading and reloading config events, so this
     * handler runs on the first load and again on each reload.
     */
    @SubscribeEvent
    static void onLoad(ModConfigEvent event) {
        // Events for any other config spec are ignored. Without this check, another spec's load
        // would copy this spec's values again.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // Each get() reads the currently loaded value, already limited to its declared range.
        // These assignments are plain static writes with no synchronization.
        AIConfig.AI_STATUS_REPORT_ENABLED = AI_STATUS_REPORT_ENABLED.get();
        AIConfig.AI_STATUS_REPORT_INTERVAL = AI_STATUS_REPORT_INTERVAL.get();
        AIConfig.FARM_WORK_REFRESH_INTERVAL = FARM_WORK_REFRESH_INTERVAL.get();
        AIConfig.FARMER_MORNING_CASH_TARGET = FARMER_MORNING_CASH_TARGET.get();
        AIConfig.FARMER_MAX_HARVEST_PER_PLAN = FARMER_MAX_HARVEST_PER_PLAN.get();
        AIConfig.FARMER_MAX_PLANT_PER_PLAN = FARMER_MAX_PLANT_PER_PLAN.get();
        AIConfig.FARMER_PATROL_IDLE_TICKS = FARMER_PATROL_IDLE_TICKS.get();
        AIConfig.MERCHANT_MORNING_CASH_TARGET = MERCHANT_MORNING_CASH_TARGET.get();
        AIConfig.TRADE_TAX_RATE = TRADE_TAX_RATE.get();
        AIConfig.HOARDING_STRATEGY_ENABLED = HOARDING_STRATEGY_ENABLED.get();
        AIConfig.HOARDING_MAX_HOME_STOCK = HOARDING_MAX_HOME_STOCK.get();
        AIConfig.HOARDING_MIN_IDLE_MONEY = HOARDING_MIN_IDLE_MONEY.get();
        AIConfig.HOARDING_MAX_UNITS_PER_TRIP = HOARDING_MAX_UNITS_PER_TRIP.get();
        AIConfig.HOARDING_FAILURE_COOLDOWN_TICKS = HOARDING_FAILURE_COOLDOWN_TICKS.get();
        AIConfig.WORKSHOP_MORNING_CASH_TARGET = WORKSHOP_MORNING_CASH_TARGET.get();
        AIConfig.WORKSHOP_MAX_BUY_TRIPS_PER_DAY = WORKSHOP_MAX_BUY_TRIPS_PER_DAY.get();
        AIConfig.WORKSHOP_MAX_SELL_TRIPS_PER_DAY = WORKSHOP_MAX_SELL_TRIPS_PER_DAY.get();
        AIConfig.WORKSHOP_RESERVED_BREAD = WORKSHOP_RESERVED_BREAD.get();
        AIConfig.WORKSHOP_PROCESS_BASE_TICKS = WORKSHOP_PROCESS_BASE_TICKS.get();
        AIConfig.WORKSHOP_PROCESS_TICKS_PER_CRAFT = WORKSHOP_PROCESS_TICKS_PER_CRAFT.get();
        // The lists already passed their validators. Parsing them again converts each entry to a
        // map entry and still drops anything unparseable.
        defaultMerchantBuyPrices = parsePrices(MERCHANT_DEFAULT_BUY_PRICES.get());
        defaultMerchantSellPrices = parsePrices(MERCHANT_DEFAULT_SELL_PRICES.get());
        defaultWorkshopRecipes = parseRecipes(WORKSHOP_DEFAULT_RECIPES.get());
    }

    /**
     * Validator handed to the spec. Non-String elements and strings that parsePrice rejects both
     * return false.
     */
    private static boolean isPriceEntry(Object value) {
        return value instanceof String text && parsePrice(text) != null;
    }

    /**
     * LinkedHashMap keeps the order entries had in the config. If an item id appears twice, put
     * overwrites, so the later price wins. For example, "a=2" followed by "a=5" yields {a=5}.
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

    private static Map.Entry<String, Integer> parsePrice(String entry) {
        // The limit of 2 splits only at the first '='. So "a=b=3" gives key "a" and value text
        // "b=3", which then fails integer parsing.
        String[] parts = entry.split("=", 2);
        if (parts.length != 2) {
            return null;
        }
        try {
            int price = Integer.parseInt(parts[1].trim());
            // Key and value are trimmed, so " minecraft:wheat = 2 " becomes minecraft:wheat -> 2.
            // A zero, negative or non-numeric price yields null and the entry is skipped.
            return price > 0 ? Map.entry(parts[0].trim(), price) : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Entries that parseRecipe rejects are filtered out, so one malformed recipe does not discard
     * the rest.
     */
    private static List<WorkshopRecipe> parseRecipes(List<? extends String> entries) {
        return entries.stream()
                .map(TallaRenAIConfig::parseRecipe)
                .filter(recipe -> recipe != null)
                .toList();
    }

    private static WorkshopRecipe parseRecipe(String entry) {
        // The limit of 5 stops splitting after the fourth '|'. This lets the description field
        // contain '|' characters, while fewer than five segments rejects the entry.
        String[] parts = entry.split("\\|", 5);
        if (parts.length != 5) {
            return null;
        }
        Map<String, Integer> ingredients = parseIngredients(parts[1]);
        Map.Entry<String, Integer> output = parseItemCount(parts[2]);
        // A recipe needs at least one valid ingredient and a positive output count. The time
        // segment is not checked here and is passed through only trimmed.
        if (ingredients.isEmpty() || output == null || output.getValue() <= 0) {
            return null;
        }
        return new WorkshopRecipe(parts[0].trim(), ingredients, output.getKey(), output.getValue(), parts[3].trim(), parts[4].trim());
    }

    /**
     * The ingredient text is split on commas. Parts that fail to parse or have a count of zero or
     * less are skipped silently, so "minecraft:wheat:3,junk" yields {minecraft:wheat=3}. A
     * repeated item id keeps its last count.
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

    private static Map.Entry<String, Integer> parseItemCount(String text) {
        // lastIndexOf is used because item ids themselves contain a namespace colon. In
        // "minecraft:wheat:3" (length 17) the last colon sits at index 15, giving id
        // "minecraft:wheat" and count 3.
        int split = text.lastIndexOf(':');
        // Split of -1 (no colon) or 0 (leading colon) leaves no item id. Split equal to length
        // minus 1 means a trailing colon with no count. Both cases return null.
        if (split <= 0 || split >= text.length() - 1) {
            return null;
        }
        try {
            String itemId = text.substring(0, split).trim();
            // Zero and negative counts are returned as they are. Callers decide whether to reject
            // them, and both current callers require a count above zero.
            int count = Integer.parseInt(text.substring(split + 1).trim());
            return Map.entry(itemId, count);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
