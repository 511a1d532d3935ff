/*
 * Central table of tuning numbers for the town AI, covering tick intervals, offline economy
 * catch-up, money minting, sensing, farming, merchant pricing, hoarding, arbitrage, workshops,
 * movement and chat. Every field is public static and not final, so any code can change it at
 * runtime, and later reads see the new value. No range is checked here. Tick values read as 20
 * ticks per second, so 1200 ticks is one minute.
 */
package com.TallaRen.entity.ai.core;

/**
 * AI related configuration constants.
 */
public final class AIConfig {
    /**
     * The private constructor blocks instances; the class only holds static fields.
     */
    private AIConfig() {}

    // ===== 性能相关配置 =====
    /** AI 刷新间隔（tick） */
    public static int AI_TICK_INTERVAL = 2;

    // ===== 统计报告开关  =====
    /** 全局开关：是否启用 AI 统计收集功能（默认关闭） */
    public static boolean AI_STATUS_REPORT_ENABLED = false;

    /** 统计报告间隔（tick）：每隔多少 tick 输出一次统计信息。 200 tick = 10 秒（在 20 TPS 下） */
    public static int AI_STATUS_REPORT_INTERVAL = 200;

    // ===== 离线昼夜市场推演 =====
    /** 是否在离线期间补演经济状态。 */
    public static boolean TOWN_OFFLINE_SIMULATION_ENABLED = true;
    /** 只有离线至少达到该时长才补演。约 5 分钟。 */
    public static int TOWN_OFFLINE_SIMULATION_MIN_TICKS = 6000;
    /** 单次离线补演最多推进多少个游戏日。 */
    public static int TOWN_OFFLINE_SIMULATION_MAX_DAYS = 30;
    /** 离线时资源产出自动出售的比例。 */
    public static double TOWN_OFFLINE_RESOURCE_AUTO_SELL_RATIO = 0.5;
    /** 离线贸易中家中库存的参与比例。 */
    public static double TOWN_OFFLINE_HOME_STOCK_TRADE_RATIO = 0.5;
    /** 离线时工坊购买原料的比例。 */
    public static double TOWN_OFFLINE_WORKSHOP_MATERIAL_BUY_RATIO = 0.5;
    /** 离线每人每天的基本生活成本。 */
    public static int TOWN_OFFLINE_DAILY_LIVING_COST = 2;

    // ===== 银币増发 =====
    /** 是否启用每日银币増发。 */
    public static boolean TOWN_MONEY_MINTING_ENABLED = true;
    /** 按交易计算的增发比例。 */
    public static double TOWN_MONEY_MINT_TRADE_RATE = 0.1;
    /** 按生产计算的增发比例。 */
    public static double TOWN_MONEY_MINT_PRODUCTION_RATE = 0.1;
    /** 每日银币增发上限。 */
    public static int TOWN_MONEY_MINT_MAX_PER_DAY = 1000;

    // ===== 近程感知配置 =====
    /** 感知搜索半径（格）。 */
    public static int SENSOR_SEARCH_RADIUS = 30;

    /** 中频刷新 tick 间隔。 */
    public static int SENSOR_LIGHT_REFRESH_INTERVAL = 200;

    /** 低频/重型刷新 tick 间隔。 */
    public static int SENSOR_HEAVY_REFRESH_INTERVAL = 600;

    // ===== 农业配置 =====
    /** 农场工作刷新间隔（tick）。 */
    public static int FARM_WORK_REFRESH_INTERVAL = 1200;

    // ===== 农夫贸易配置 =====
    /** 农夫早晨最低营运资金目标。 */
    public static int FARMER_MORNING_CASH_TARGET = 128;
    /** 农夫家中小麦达到该数量时才整批出售。 */
    public static int FARMER_SELL_TRIGGER_WHEAT = 32;
    /** 农夫背包小麦达到该数量时也先出售。 */
    public static int FARMER_CARRIED_SELL_TRIGGER_WHEAT = 16;
    /** 农夫每天最多带出出售的小麦数量。 */
    public static int FARMER_MAX_WHEAT_TO_CARRY = 64;
    /** 农夫目标库存。 */
    public static int FARMER_TARGET_SEEDS = 32;
    /**
     * Covered by the target-stock comment above: a bread target of 8 beside the seed target of 32.
     */
    public static int FARMER_TARGET_BREAD = 8;
    /** 农夫背包种子少于该数量时才购买。 */
    public static int FARMER_MIN_CARRIED_SEEDS = 16;
    /** 农夫家中种子少于该数量时才购买。 */
    public static int FARMER_MIN_HOME_SEEDS = 32;
    /**
     * Carried-bread floor of 2, the same value as FOOD_MIN_CARRIED below.
     */
    public static int FARMER_MIN_CARRIED_BREAD = 2;
    /** 背包食物的最低数量。 */
    public static int FOOD_MIN_CARRIED = 2;
    /** 补充食物时的目标背包数量。 */
    public static int FOOD_TARGET_CARRIED = 8;
    /**
     * Hunger threshold of 14 for buying food. This class fixes neither its scale nor the direction
     * of the comparison.
     */
    public static int FOOD_HUNGER_BUY_THRESHOLD = 14;
    /** 农夫每次计划最多收割的格数。 */
    public static int FARMER_MAX_HARVEST_PER_PLAN = 8;
    /** 农夫每次计划最多播种的格数。 */
    public static int FARMER_MAX_PLANT_PER_PLAN = 8;
    /** 农夫巡逻间隔（tick）。 */
    public static int FARMER_PATROL_IDLE_TICKS = 160;

    // ===== 商人行为配置 =====
    /** 商人早晨最低营运资金目标。 */
    public static int MERCHANT_MORNING_CASH_TARGET = 500;

    /**
     * 1200 ticks, one minute at 20 ticks per second.
     */
    public static int MERCHANT_WORK_IDLE_TICKS = 1200;

    /** 商人目标库存计算乘数。 */
    public static double MERCHANT_TARGET_STOCK_MULTIPLIER = 2.0;
    /** 商人动态目标库存的最小、最大数量限制。 */
    public static int MERCHANT_MIN_TARGET_STOCK = 16;
    /**
     * Must stay at or above MERCHANT_MIN_TARGET_STOCK (16), or the allowed range is empty. Example
     * with the 2.0 multiplier: a base of 40 gives 80, inside 16 to 128, while a base of 100 gives
     * 200, above the cap.
     */
    public static int MERCHANT_MAX_TARGET_STOCK = 128;
    /** 商人收购价格上下限（相对基础价的乘数）。 */
    public static double MERCHANT_MIN_BUY_PRICE_MULTIPLIER = 0.2;
    /**
     * With the 0.2 floor, a base price of 10 allows buy prices from 2 to 50.
     */
    public static double MERCHANT_MAX_BUY_PRICE_MULTIPLIER = 5D;
    /** 商人销售价格上下限（相对基础价的乘数）。 */
    public static double MERCHANT_MIN_SELL_PRICE_MULTIPLIER = 0.5;
    /**
     * With the 0.5 floor, a base price of 10 allows sell prices from 5 to 30, a narrower band than
     * buying.
     */
    public static double MERCHANT_MAX_SELL_PRICE_MULTIPLIER = 3.0;
    /** 商人单次调整收购价时允许的下调/上调比例。 */
    public static double MERCHANT_BUY_PRICE_CHANGE_MIN_MULTIPLIER = 0.5;
    /**
     * One buy-price change may scale the price by a factor from 0.5 to 2.0, so a price of 10 can
     * move to between 5 and 20 in a single step.
     */
    public static double MERCHANT_BUY_PRICE_CHANGE_MAX_MULTIPLIER = 2.0;
    /** 商人库存控制比例：库存/目标库存 > 高阈值时降低销售价，< 低阈值时提高销售价。 */
    public static double MERCHANT_SELL_STOCK_HIGH_THRESHOLD = 1.1;
    /**
     * Worked example for a target of 64: stock under 32 (ratio below 0.5) raises the sell price by
     * 1.2, stock over 70.4 (ratio above 1.1) lowers it by 0.8, and stock from 32 to 70.4 leaves it
     * unchanged.
     */
    public static double MERCHANT_SELL_STOCK_LOW_THRESHOLD = 0.5;
    /** 商人库存过高时的销售价调整乘数（如 0.8 = 打8折）。 */
    public static double MERCHANT_SELL_PRICE_HIGH_STOCK_MULTIPLIER = 0.8;
    /** 商人库存过低时的销售价调整乘数（如 1.2 = 加 20%）。 */
    public static double MERCHANT_SELL_PRICE_LOW_STOCK_MULTIPLIER = 1.2;
    /** 商人价格历史保留天数。 */
    public static int MERCHANT_PRICE_HISTORY_DAYS = 7;
    /** 是否跟踪买不起的商品。 */
    public static boolean MERCHANT_UNAFFORDABLE_TRACKING_ENABLED = true;
    /** 买不起商品的库存过剩阈值。 */
    public static double MERCHANT_UNAFFORDABLE_SURPLUS_THRESHOLD = 1.2;
    /** 买不起商品每天的降价比例（0.01 = 1%）。 */
    public static double MERCHANT_UNAFFORDABLE_PRICE_DROP = 0.02;
    /** 买不起商品每天的最大降价比例。 */
    public static double MERCHANT_UNAFFORDABLE_MAX_PRICE_DROP_PER_DAY = 0.1;
    /** 启用动态基础价调整。 */
    public static boolean MERCHANT_BASE_PRICE_DRIFT_ENABLED = true;
    /** 动态基础价每天最大调整比例。 */
    public static double MERCHANT_BASE_PRICE_DRIFT_MAX_RATE = 0.02;
    /** 达到最大调整幅度所需的交易量。 */
    public static int MERCHANT_BASE_PRICE_DRIFT_VOLUME_FOR_MAX = 50;

    /** 交易税率。0 = 不征税。 */
    public static double TRADE_TAX_RATE = 0.0;
    /** 预算：食物储备资金与家庭储蓄储备资金。 */
    public static int BUDGET_FOOD_RESERVE_MONEY = 24;
    /**
     * Together with the food reserve of 24, these budget reserves total 40 money.
     */
    public static int BUDGET_HOME_SAVINGS_RESERVE_MONEY = 16;

    // ===== 价格弹性配置 =====
    /** 价格弹性：高价时降低购买量，低价时增加购买量。 */
    public static double PURCHASE_ELASTICITY_HIGH_PRICE_REDUCTION = 0.5;
    /**
     * The low-price bonus of 0.5 matches the 0.5 high-price reduction above.
     */
    public static double PURCHASE_ELASTICITY_LOW_PRICE_BONUS = 0.5;

    // ===== 囤积/低买高卖配置 =====
    public static boolean HOARDING_STRATEGY_ENABLED = true;
    /**
     * Limits for the hoarding strategy switched by the flag above: a home stock cap of 64, idle
     * money of 64, and 16 units per trip.
     */
    public static int HOARDING_MAX_HOME_STOCK = 64;
    public static int HOARDING_MIN_IDLE_MONEY = 64;
    public static int HOARDING_MAX_UNITS_PER_TRIP = 16;
    /**
     * 1200 * 2 is 2400 ticks, two minutes, the same as SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS.
     */
    public static int HOARDING_FAILURE_COOLDOWN_TICKS = 1200 * 2;
    /** 囤积恐慌模式：短期趋势上涨且均价偏低时，临时把物品视为必需。 */
    public static boolean HOARDING_PANIC_ENABLED = true;
    public static int HOARDING_PANIC_MIN_RISING_DAYS = 3;
    public static double HOARDING_PANIC_MAX_AVERAGE_MULTIPLIER = 1.1;
    public static int HOARDING_PANIC_MIN_DEMAND = 1;
    /**
     * A panic trip takes at most 8 units, half the normal hoarding cap of 16.
     */
    public static int HOARDING_PANIC_MAX_UNITS_PER_TRIP = 8;

    // ===== 倒卖配置 =====
    public static boolean ARBITRAGE_ENABLED = true;
    /**
     * 2400 ticks after a success is twice the 1200-tick failure cooldown below, so the pause after
     * a good trade is the longer one.
     */
    public static int ARBITRAGE_SUCCESS_COOLDOWN_TICKS = 1200 * 2;
    public static int ARBITRAGE_FAILURE_COOLDOWN_TICKS = 1200;
    public static int ARBITRAGE_MAX_UNITS_PER_TRIP = 8;
    /**
     * The arbitrage idle-money floor of 64 equals the hoarding floor.
     */
    public static int ARBITRAGE_MIN_IDLE_MONEY = 64;
    /** 倒卖所需的最低利润。 */
    public static int ARBITRAGE_MIN_PROFIT_MONEY = 1;
    /** 最低利润率 = 利润 / 购入价格（如 0.05 = 5%）。 */
    public static double ARBITRAGE_MIN_PROFIT_RATE = 0.05;

    // ===== 工坊配置 =====
    public static int WORKSHOP_MORNING_CASH_TARGET = 256;
    /**
     * 24 units of material; with at most two buy trips a day, that is up to 48 units if each trip
     * carries the full amount.
     */
    public static int WORKSHOP_MATERIAL_TO_CARRY = 24;
    public static int WORKSHOP_MAX_BUY_TRIPS_PER_DAY = 2;
    public static int WORKSHOP_MAX_SELL_TRIPS_PER_DAY = 2;
    public static int WORKSHOP_RESERVED_BREAD = 4;
    /**
     * 100 ticks, five seconds at 20 ticks per second.
     */
    public static int WORKSHOP_IDLE_TICKS = 100;
    public static int WORKSHOP_TARGET_CRAFT_BATCHES = 8;
    /**
     * 1200 ticks, one minute, half the 2400-tick sell-failure cooldown below.
     */
    public static int WORKSHOP_BUY_FAILURE_COOLDOWN_TICKS = 1200;
    /** 向商人出售失败后的冷却时间（tick）。 */
    public static int SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS = 2400;

    // ===== 采集/手工业配置 =====
    public static int RESOURCE_MORNING_CASH_TARGET = 64;
    /**
     * 1200 ticks, one minute at 20 ticks per second.
     */
    public static int RESOURCE_SELL_SUCCESS_COOLDOWN_TICKS = 1200;
    public static int RESOURCE_SELL_MIN_BATCH = 8;
    /**
     * A block window of 1200 ticks, one minute.
     */
    public static int TRADE_REVERSE_LOOP_BLOCK_TICKS = 1200;
    public static int WORKSHOP_PROCESS_BASE_TICKS = 80;
    /**
     * If base and per-craft times add, a task at the maximum of 8 crafts takes 80 + 40 × 8 = 400
     * ticks, which is 20 seconds.
     */
    public static int WORKSHOP_PROCESS_TICKS_PER_CRAFT = 40;
    public static int WORKSHOP_MAX_CRAFTS_PER_WORK_TASK = 8;

    // ===== 移动配置 =====
    public static int MOVE_MAX_STUCK_TICKS = 120;
    /**
     * A repath every 20 ticks (one second); the 120-tick stuck limit above spans six such
     * intervals.
     */
    public static int MOVE_REPATH_INTERVAL = 20;

    // ===== 聊天配置 =====
    public static int CHAT_BASE_RELATION_GAIN = 1;
    /**
     * Chats last from 10 to 30 seconds; the minimum must not exceed the maximum.
     */
    public static int CHAT_MIN_DURATION_SECONDS = 10;
    public static int CHAT_MAX_DURATION_SECONDS = 30;
    /**
     * This is in minutes, not ticks: 5 minutes is 6000 ticks at 20 ticks per second.
     */
    public static int CHAT_COOLDOWN_MINUTES = 5;
    public static int CHAT_MAX_CHATS_PER_WANDER = 3;
    /** 聊天送礼配置：高好感时随机送礼。 */
    public static int CHAT_GIFT_RELATION_THRESHOLD = 50;
    /**
     * A 0.15 chance, about 15 gifts per 100 chances, at relation near the threshold of 50.
     */
    public static double CHAT_GIFT_CHANCE = 0.15;
}
