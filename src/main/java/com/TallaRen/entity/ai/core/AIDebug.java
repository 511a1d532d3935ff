/*
 * Formats debug output for the AI of a SteveEntity. log prints one prefixed line to standard
 * output only when the master switch is on, the entity is non-null, the f_46443_ flag of its
 * m_9236_() is false, and the message is not a suppressed farm message. The name helpers turn
 * internal ids into Chinese labels: goal ids, task class names, item registry paths, container
 * sources, trade actions and failure reasons. When no label exists they return the input
 * unchanged, so callers can pass any id without checking it first.
 */
package com.TallaRen.entity.ai.core;

import com.TallaRen.entity.custom.SteveEntity;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public final class AIDebug {
    /**
     * This is a compile-time constant, and while it is false every log call returns at the first
     * check. Callers still build their message strings before the call.
     */
    public static final boolean ENABLED = false;
    /**
     * This flag only matters when ENABLED is true. While it is false, the farm messages whose
     * prefixes are listed in isSuppressed are dropped.
     */
    public static final boolean VERBOSE_FARM_LOGS = false;

    private AIDebug() {
    }

    public static void log(SteveEntity steve, String message) {
        // The order of these checks matters: the null test on steve runs before m_9236_() is
        // called, and isSuppressed is reached only after the other checks pass.
        if (!ENABLED || steve == null || steve.m_9236_().f_46443_ || isSuppressed(message)) {
            return;
        }

        // A printed line looks like "[TallaRen AI] Bob#42 " followed by the message, where 42 is
        // the value of m_19879_().
        System.out.println("[TallaRen AI] " + steve.getSteveName()
                + "#" + steve.m_19879_()
                + " " + message);
    }

    public static String goalName(String goalId) {
        // An id with no entry comes back unchanged, so goalName("custom") returns "custom".
        return GOAL_NAMES.getOrDefault(goalId, goalId);
    }

    /**
     * The keys are the simple class names of the tasks. If a task class is renamed, it loses its
     * label and the raw name is shown.
     */
    public static String taskName(String taskName) {
        return TASK_NAMES.getOrDefault(taskName, taskName);
    }

    public static String itemName(Item item) {
        // A null item gets a fixed "unknown item" label instead of failing on the registry lookup.
        if (item == null) {
            return "未知物品";
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // The switch matches on m_135815_() of the registry key, or on toString() when the item
        // has no key. A string with no case is returned as it is.
        String path = key != null ? key.m_135815_() : item.toString();
        return switch (path) {
            case "wheat" -> "小麦";
            case "wheat_seeds" -> "小麦种子";
            case "bread" -> "面包";
            case "emerald" -> "绿宝石";
            case "carrot" -> "胡萝卜";
            case "potato" -> "土豆";
            case "beetroot_seeds" -> "甜菜种子";
            case "beetroot" -> "甜菜根";
            default -> path;
        };
    }

    public static String sourceName(String source) {
        // A null source throws NullPointerException, as any switch on a null String does. The same
        // holds for tradeActionName and reasonName.
        return switch (source) {
            case "HOME" -> "家中容器";
            case "MERCHANT" -> "工作点容器";
            case "WORKSHOP" -> "工坊容器";
            default -> source;
        };
    }

    public static String tradeActionName(String action) {
        return switch (action) {
            case "sell" -> "卖出";
            case "buy" -> "买入";
            default -> action;
        };
    }

    /**
     * These are the reason codes that trades report when they fail. An unknown code is passed
     * through so that it still shows up in the log.
     */
    public static String reasonName(String reason) {
        return switch (reason) {
            case "no_merchant" -> "找不到商人";
            case "no_planner" -> "没有交易规划";
            case "no_requests" -> "没有可执行的交易请求";
            case "unregistered_item" -> "物品未注册";
            case "missing_buy_price" -> "商人未配置收购价";
            case "missing_sell_price" -> "商人未配置售价";
            case "insufficient_stock_or_budget" -> "库存不足或商人资金不足";
            case "seller_remove_failed" -> "卖家扣除物品失败";
            case "insufficient_funds_or_stock" -> "资金不足或商人库存不足";
            case "buyer_payment_failed" -> "买家支付失败";
            case "merchant_remove_failed" -> "商人扣除物品失败";
            case "reverse_trade_loop" -> "同一商人短时间内禁止反向买卖";
            default -> reason;
        };
    }

    public static boolean isFarmerPatrolGoal(String goalId) {
        // Calling equals on the literal tolerates null, so a null goal id gives false here and in
        // isQuietGoal.
        return "farmer_patrol".equals(goalId);
    }

    public static boolean isQuietGoal(String goalId) {
        // Brain skips its goal-selection log for these goals, which would otherwise be printed
        // over and over.
        return "idle".equals(goalId)
                || "workshop_idle".equals(goalId)
                || "farmer_patrol".equals(goalId);
    }

    private static boolean isSuppressed(String message) {
        // The match is on the prefix, trailing space included. A message must start with one of
        // these exact strings to be hidden.
        return !VERBOSE_FARM_LOGS && (
                message.startsWith("skip harvest ")
                        || message.startsWith("skip plant ")
                        || message.startsWith("harvest crop ")
                        || message.startsWith("plant seed ")
                        || message.startsWith("farm scan ")
                        || message.startsWith("farmer daytime ")
        );
    }

    /**
     * Map.ofEntries rejects duplicate keys when the class is initialised, so each goal id can
     * appear only once. The map is read only at call time, so declaring it below the methods is
     * fine.
     */
    private static final Map<String, String> GOAL_NAMES = Map.ofEntries(
            Map.entry("sleep", "睡觉"),
            Map.entry("eat", "吃饭"),
            Map.entry("panic", "恐慌"),
            Map.entry("idle", "待机"),
            Map.entry("farmer_inventory", "农民-出门准备"),
            Map.entry("farmer_trade", "农民-交易"),
            Map.entry("farmer_work", "农民-农务"),
            Map.entry("farmer_patrol", "农民-巡田"),
            Map.entry("merchant_restock", "商人-补货"),
            Map.entry("merchant_work", "商人-营业"),
            Map.entry("merchant_close", "商人-收摊"),
            Map.entry("workshop_inventory", "工坊-出门准备"),
            Map.entry("workshop_buy_materials", "工坊-购买原料"),
            Map.entry("workshop_work", "工坊-加工"),
            Map.entry("workshop_sell_products", "工坊-出售成品"),
            Map.entry("workshop_close", "工坊-下班"),
            Map.entry("store_inventory", "回家存放")
    );

    private static final Map<String, String> TASK_NAMES = Map.ofEntries(
            Map.entry("MoveToTask", "移动"),
            Map.entry("IdleTask", "等待"),
            Map.entry("TakeItemTask", "取物品"),
            Map.entry("TakeSeedsTask", "取种子"),
            Map.entry("TakeAllMerchantStockTask", "商人备货"),
            Map.entry("TakeMoneyTask", "取钱"),
            Map.entry("PutItemTask", "存物品"),
            Map.entry("PutMoneyTask", "存钱"),
            Map.entry("TradeOnceTask", "执行交易"),
            Map.entry("WorkshopTradeTask", "工坊交易"),
            Map.entry("ProcessWorkshopRecipeTask", "工坊加工"),
            Map.entry("SleepTask", "睡觉"),
            Map.entry("EatTask", "吃饭"),
            Map.entry("HarvestCropTask", "收割"),
            Map.entry("PlantSeedTask", "播种"),
            Map.entry("MarkInventoryCheckedTask", "标记已检查库存")
    );
}
