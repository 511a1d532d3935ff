/*
 * Runs a per-block merchant economy. It keeps buy and sell prices, daily trade counters, demand
 * tallies and price histories, all keyed by item id strings, together with a scanned work area, a
 * bound entity and a linked town position. The record methods add trades and demand during the
 * day. settleEconomyDay then turns those counters into new prices, rolls them into the yesterday
 * maps and history lists, and clears them. tick settles once whenever the day index changes, while
 * advanceOfflineEconomyToDay settles once per missed day. All state is written by m_183515_ and
 * read back by m_142466_, which handleUpdateTag also uses.
 */
package com.TallaRen.block.entity.merchantblock;

import com.TallaRen.Config;
import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.gui.merchantblock.MerchantblockMenu;
import com.TallaRen.utils.ItemStackKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity that is also the MenuProvider for MerchantblockMenu; the menu receives this object
 * together with the four-slot data built in the constructor.
 */
public class MerchantblockEntity extends net.minecraft.world.level.block.entity.BlockEntity implements MenuProvider {
    
    /**
     * Bounds used by clampPrice. Prices set through setBuyPrice or setSellPrice, and prices
     * computed by the daily update, land in 1..999, so a computed 0 or negative price becomes 1.
     */
    private static final int MIN_DYNAMIC_PRICE = 1;
    private static final int MAX_DYNAMIC_PRICE = 999;
    
    // 实际生效的范围（用户确认后）
    private int rangeX = 0;  // 范围
    private int rangeY = 0;  // 高度
    private int rangeZ = 0;  // 深度
    
    // 预览范围（用户拖动过程中的临时值）
    private int previewRangeX = 0;
    /**
     * The preview ranges are only stored, saved, loaded and returned; scanArea and confirmArea
     * read rangeX, rangeY and rangeZ instead.
     */
    private int previewRangeY = 0;
    private int previewRangeZ = 0;
    
    // 区域选择状态
    private boolean areaSelected = false;  // 是否已选择区域
    private boolean previewing = false;     // 是否正在预览
    
    // 绑定的Entity
    private java.util.UUID boundEntityUUID = null;  // 绑定的Entity UUID
    /**
     * Shown name; it is reset to "None" on unbind and saved whenever non-null, while m_142466_
     * keeps the current value if the key is missing.
     */
    private String boundEntityName = "None";  // 绑定的Entity名称（用于显示）
    /**
     * Per-tick cache for getBoundEntity: the entity found and the game time of that lookup, so
     * repeated stock and log lookups within one tick reuse the entity instead of searching again.
     * Long.MIN_VALUE means no lookup yet.
     */
    private net.minecraft.world.entity.Entity cachedBoundEntity = null;
    private long cachedBoundEntityTick = Long.MIN_VALUE;
    
    // 绑定的Town
    private BlockPos townPos = null;
    
    // 区域内的桶坐标
    private final java.util.List<BlockPos> containerPositions = new java.util.ArrayList<>();
    
    // 交易价格设置
    private final java.util.Map<String, Integer> buyPrices = new java.util.HashMap<>();
    /**
     * Sell prices are what recordTrade charges when merchantSoldItem is true; buy prices are used
     * otherwise.
     */
    private final java.util.Map<String, Integer> sellPrices = new java.util.HashMap<>();
    /**
     * Base prices anchor the soft band in applySoftBoundary and the low-demand targets. They
     * change only through a setter with updateBasePrice, a first-time setter call, or the daily
     * drift in updateBasePriceForDay.
     */
    private final java.util.Map<String, Integer> baseBuyPrices = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> baseSellPrices = new java.util.HashMap<>();
    /**
     * Today's units and total values per item, added by recordTrade and recordOfflineTrade and
     * cleared by every settleEconomyDay; "bought" counts units the merchant took in, "sold" units
     * it gave out.
     */
    private final java.util.Map<String, Integer> todayBought = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> todaySold = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> todayBuyValue = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> todaySellValue = new java.util.HashMap<>();
    /**
     * Prices that were in effect during the last settled day; settleEconomyDay replaces them with
     * a copy taken before it moves any price.
     */
    private final java.util.Map<String, Integer> yesterdayBuyPrices = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> yesterdaySellPrices = new java.util.HashMap<>();
    /**
     * Rolling per-item lists trimmed to the last AIConfig.MERCHANT_PRICE_HISTORY_DAYS entries.
     * Price histories gain one entry per settlement, the trade average and volume lists only on
     * days with trades, and only positive values are kept.
     */
    private final java.util.Map<String, java.util.List<Integer>> buyPriceHistory = new java.util.HashMap<>();
    private final java.util.Map<String, java.util.List<Integer>> sellPriceHistory = new java.util.HashMap<>();
    private final java.util.Map<String, java.util.List<Integer>> buyTradeAverageHistory = new java.util.HashMap<>();
    private final java.util.Map<String, java.util.List<Integer>> sellTradeAverageHistory = new java.util.HashMap<>();
    private final java.util.Map<String, java.util.List<Integer>> buyTradeVolumeHistory = new java.util.HashMap<>();
    private final java.util.Map<String, java.util.List<Integer>> sellTradeVolumeHistory = new java.util.HashMap<>();
    /**
     * Snapshots that settleEconomyDay takes for priced items only; getTargetStockForDisplay
     * compares them with today's values.
     */
    private final java.util.Map<String, Integer> yesterdayBought = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> yesterdaySold = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> yesterdayStock = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> yesterdayUnmetBuyDemand = new java.util.HashMap<>();
    /**
     * Demand tallies for the current day. unmetBuyDemand and unaffordableDemand are pruned with
     * the sell side of an item, and unaffordablePurchaseDemand with the buy side.
     */
    private final java.util.Map<String, Integer> unmetBuyDemand = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> unaffordableDemand = new java.util.HashMap<>();
    private final java.util.Map<String, Integer> unaffordablePurchaseDemand = new java.util.HashMap<>();
    /**
     * Last game time per trader, merchant, item and request type, keyed by tradeLoopKey; old
     * entries are dropped by pruneRecentTradeLoopTimes on save, on record and at settlement.
     */
    private final java.util.Map<String, Long> recentTradeLoopTimes = new java.util.HashMap<>();
    /**
     * Long.MIN_VALUE marks that no day has been recorded yet; tick and advanceOfflineEconomyToDay
     * then store the day without settling. lastBusinessSummaryDay stops logDailyBusinessSummary
     * from logging twice in one day.
     */
    private long lastEconomyDay = Long.MIN_VALUE;
    private long lastBusinessSummaryDay = Long.MIN_VALUE;
    
    // 临时库存
    private final java.util.Map<String, Integer> inventory = new java.util.HashMap<>();
    /**
     * Starts at 100 for a new block and keeps its current value on load if the Money key is
     * absent.
     */
    private int money = 100;
    
    // 记忆范围Bounding Box
    private BlockPos minPos = BlockPos.f_121853_;
    /**
     * Set together with minPos by confirmArea and saved as six int keys; load falls back to
     * BlockPos.f_121853_ when the keys are missing.
     */
    private BlockPos maxPos = BlockPos.f_121853_;
    
    // 同步数据
    private final net.minecraft.world.inventory.ContainerData data;
    
    /**
     * 扫描区域
     */
    private void scanArea() {
        // Returns without touching containerPositions when f_58857_ is null, so an earlier scan
        // stays. Only confirmArea and setAreaSelected(true) call this; the range setters alone do
        // not rescan.
        if (f_58857_ == null) {
            return;
        }
        
        // 创建扫描器
        com.TallaRen.utils.FarmAreaScanner scanner = new com.TallaRen.utils.FarmAreaScanner(
            f_58857_,
            this.m_58899_(),
            rangeX,
            rangeY,
            rangeZ
        );
        
        // 执行扫描
        com.TallaRen.utils.FarmAreaScanner.ScanResult result = scanner.scan();
        
        // 保存扫描结果
        containerPositions.clear();
        containerPositions.addAll(result.getContainerPositions());
        
        this.m_6596_();
    }
    
    /**
     * 绑定Entity到此Merchantblock
     * @param entity 要绑定的Entity
     */
    public void bindEntity(net.minecraft.world.entity.Entity entity) {
        // Returns early, with no callback, when entity or f_58857_ is null. EntityBinder decides
        // success, and only onSuccess changes state here.
        if (entity == null || f_58857_ == null) return;
        
        com.TallaRen.utils.EntityBinder binder = new com.TallaRen.utils.EntityBinder(f_58857_, this.m_58899_());
        binder.bindEntity(entity, new com.TallaRen.utils.EntityBinder.BindCallback() {
            @Override
            public void onSuccess(java.util.UUID entityUUID, String entityName) {
                // UUID and name are stored before the Steve-specific setup, so getBoundEntity can
                // find the entity from this point on.
                boundEntityUUID = entityUUID;
                boundEntityName = entityName;
                
                // 如果是Steve，设置职业为"商人"并绑定到商人
                if (entity instanceof com.TallaRen.entity.custom.SteveEntity) {
                    com.TallaRen.entity.custom.SteveEntity steve = 
                        (com.TallaRen.entity.custom.SteveEntity) entity;
                    steve.setProfession("商人");
                    BlockPos merchantPos = MerchantblockEntity.this.m_58899_();
                    steve.setWorkPos(
                        merchantPos.m_123341_(),
                        merchantPos.m_123342_(),
                        merchantPos.m_123343_()
                    );
                }
                
                m_6596_();
                syncRender();
            }
            
            @Override
            public void onError(String message) {
                // Failures are only printed; any earlier binding is left in place.
                System.out.println("Failed to bind entity: " + message);
            }
        });
    }
    
    /**
     * 解绑Entity
     */
    public void unbindEntity() {
        // Nothing happens when no entity is bound.
        if (f_58857_ == null || boundEntityUUID == null) return;
        
        com.TallaRen.utils.EntityBinder binder = new com.TallaRen.utils.EntityBinder(f_58857_, this.m_58899_());
        binder.unbindEntity(boundEntityUUID, new com.TallaRen.utils.EntityBinder.UnbindCallback() {
            @Override
            public void onSuccess() {
                // 获取Entity并重置职业
                com.TallaRen.utils.EntityBinder binder = 
                    new com.TallaRen.utils.EntityBinder(f_58857_, m_58899_());
                // The lookup runs while boundEntityUUID is still set. Clearing it first would make
                // the search use null and skip the profession reset.
                net.minecraft.world.entity.Entity entity = binder.findEntityByUUID(boundEntityUUID);
                
                // If no SteveEntity is found, the binding is still cleared, but no profession or
                // work position is changed.
                if (entity instanceof com.TallaRen.entity.custom.SteveEntity steve) {
                    // 重置职业为"无"
                    steve.setProfession("无");
                    
                    // 清除工作地点绑定
                    steve.setWorkPos(0, -1, 0);
                }
                
                boundEntityUUID = null;
                boundEntityName = "None";
                
                m_6596_();
                syncRender();
            }
            
            @Override
            public void onError(String message) {
                System.out.println("Failed to unbind entity: " + message);
            }
        });
    }
    
    /**
     * A new block copies the Config default prices into the current, base and yesterday maps, so
     * each priced item starts with matching values. m_142466_ later replaces these maps when it
     * runs.
     */
    public MerchantblockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.MERCHANTBLOCK_ENTITY.get(), pos, blockState);
        buyPrices.putAll(Config.defaultMerchantBuyPrices);
        baseBuyPrices.putAll(Config.defaultMerchantBuyPrices);
        yesterdayBuyPrices.putAll(Config.defaultMerchantBuyPrices);
        sellPrices.putAll(Config.defaultMerchantSellPrices);
        baseSellPrices.putAll(Config.defaultMerchantSellPrices);
        yesterdaySellPrices.putAll(Config.defaultMerchantSellPrices);
        // Four slots backed directly by this block's fields: 0 to 2 are rangeX, rangeY and rangeZ,
        // and 3 is areaSelected as 1 or 0. Other indices read 0 and are ignored on write.
        this.data = new net.minecraft.world.inventory.SimpleContainerData(4) {
            @Override
            public int m_6413_(int index) {
                return switch(index) {
                    case 0 -> rangeX;
                    case 1 -> rangeY;
                    case 2 -> rangeZ;
                    case 3 -> areaSelected ? 1 : 0;
                    default -> 0;
                };
            }
            
            @Override
            public void m_8050_(int index, int value) {
                switch(index) {
                    case 0 -> rangeX = value;
                    case 1 -> rangeY = value;
                    case 2 -> rangeZ = value;
                    // Only the value 1 selects the area and any other number clears it; writing
                    // here does not run scanArea, unlike setAreaSelected(true).
                    case 3 -> areaSelected = value == 1;
                }
                m_6596_();
            }
            
            @Override
            public int m_6499_() {
                return 4;
            }
        };
    }
    
    public static void tick(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.level.block.state.BlockState state, MerchantblockEntity blockEntity) {
        // Returns on a null level or when f_46443_ is set. While the linked town is offline, days
        // do not advance here, and the missed days are left for advanceOfflineEconomyToDay.
        if (level == null || level.f_46443_) {
            return;
        }
        if (blockEntity.isTownOffline()) {
            return;
        }

        // The day index is m_46468_ divided by 24000 with integer division, so 50000 gives day 2.
        long day = level.m_46468_() / 24000L;
        // The first tick with no recorded day only stores it, so a newly placed block does not
        // settle a day it never traded in.
        if (blockEntity.lastEconomyDay == Long.MIN_VALUE) {
            blockEntity.lastEconomyDay = day;
            blockEntity.m_6596_();
            return;
        }
        // Any change of day index settles exactly once, even when several days passed between
        // ticks, so the whole gap becomes a single settlement. A lower index also counts as a
        // change.
        if (day != blockEntity.lastEconomyDay) {
            blockEntity.settleEconomyDay();
            blockEntity.lastEconomyDay = day;
            blockEntity.syncRender();
        }
    }

    /**
     * Settles once for each day between lastEconomyDay and targetDay. With lastEconomyDay 5 and
     * targetDay 8, settleEconomyDay runs three times and lastEconomyDay ends at 8. A targetDay at
     * or below the stored day changes nothing, and a negative one is rejected.
     */
    public void advanceOfflineEconomyToDay(long targetDay) {
        if (f_58857_ == null || f_58857_.f_46443_ || targetDay < 0) {
            return;
        }
        if (lastEconomyDay == Long.MIN_VALUE) {
            lastEconomyDay = targetDay;
            m_6596_();
            return;
        }

        // Only the first pass sees today's counters. settleEconomyDay clears them, so later passes
        // price each missed day as one without trades, using current stock and town purchase
        // intent.
        boolean changed = false;
        while (lastEconomyDay < targetDay) {
            settleEconomyDay();
            lastEconomyDay++;
            changed = true;
        }
        if (changed) {
            syncRender();
        }
    }

    /**
     * True only when townPos holds a TownblockEntity that reports no active players. A missing
     * f_58857_, no town link, or another block at townPos all count as online, so tick keeps
     * settling.
     */
    private boolean isTownOffline() {
        if (f_58857_ == null || townPos == null) {
            return false;
        }
        BlockEntity blockEntity = f_58857_.m_7702_(townPos);
        return blockEntity instanceof TownblockEntity town && !town.hasActivePlayers();
    }
    
    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.tallaren.merchant_block");
    }
    
    /**
     * Any exception while building the menu is printed, and null is returned.
     */
    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        try {
            MerchantblockMenu menu = new MerchantblockMenu(id, inventory, this, this.data);
            return menu;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Reads every field that m_183515_ writes. The map loaders clear their target first, so the
     * constructor's Config defaults are replaced even when a key is absent, which leaves that map
     * empty. handleUpdateTag also routes here.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        
        rangeX = tag.m_128451_("RangeX");
        rangeY = tag.m_128451_("RangeY");
        rangeZ = tag.m_128451_("RangeZ");
        previewRangeX = tag.m_128451_("PreviewRangeX");
        previewRangeY = tag.m_128451_("PreviewRangeY");
        previewRangeZ = tag.m_128451_("PreviewRangeZ");
        areaSelected = tag.m_128471_("AreaSelected");
        previewing = tag.m_128471_("Previewing");
        
        if (tag.m_128441_("MinPosX")) {
            this.minPos = new BlockPos(tag.m_128451_("MinPosX"), tag.m_128451_("MinPosY"), tag.m_128451_("MinPosZ"));
        } else {
            this.minPos = BlockPos.f_121853_;
        }
        
        if (tag.m_128441_("MaxPosX")) {
            this.maxPos = new BlockPos(tag.m_128451_("MaxPosX"), tag.m_128451_("MaxPosY"), tag.m_128451_("MaxPosZ"));
        } else {
            this.maxPos = BlockPos.f_121853_;
        }
        
        // Without the UUID key the binding is cleared, while a missing name keeps whatever
        // boundEntityName already held.
        if (tag.m_128403_("BoundEntity")) {
            boundEntityUUID = tag.m_128342_("BoundEntity");
        } else {
            boundEntityUUID = null;
        }
        if (tag.m_128441_("BoundEntityName")) {
            boundEntityName = tag.m_128461_("BoundEntityName");
        }
        
        // A missing TownX key unlinks the town, which turns off tax lookup, trade value reporting
        // and offline checks.
        if (tag.m_128441_("TownX")) {
            townPos = new BlockPos(
                tag.m_128451_("TownX"),
                tag.m_128451_("TownY"),
                tag.m_128451_("TownZ")
            );
        } else {
            townPos = null;
        }
        
        // 读取桶坐标
        containerPositions.clear();
        // Each list entry is a compound holding X, Y and Z, and the list is rebuilt from scratch.
        net.minecraft.nbt.ListTag containerList = tag.m_128437_("Containers", 10);
        for (int i = 0; i < containerList.size(); i++) {
            CompoundTag containerTag = containerList.m_128728_(i);
            containerPositions.add(new BlockPos(
                containerTag.m_128451_("X"),
                containerTag.m_128451_("Y"),
                containerTag.m_128451_("Z")
            ));
        }

        loadIntMap(tag, "BuyPrices", buyPrices);
        loadIntMap(tag, "SellPrices", sellPrices);
        loadIntMap(tag, "BaseBuyPrices", baseBuyPrices);
        loadIntMap(tag, "BaseSellPrices", baseSellPrices);
        loadIntMap(tag, "TodayBought", todayBought);
        loadIntMap(tag, "TodaySold", todaySold);
        loadIntMap(tag, "TodayBuyValue", todayBuyValue);
        loadIntMap(tag, "TodaySellValue", todaySellValue);
        loadIntMap(tag, "YesterdayBuyPrices", yesterdayBuyPrices);
        loadIntMap(tag, "YesterdaySellPrices", yesterdaySellPrices);
        loadHistoryMap(tag, "BuyPriceHistory", buyPriceHistory);
        loadHistoryMap(tag, "SellPriceHistory", sellPriceHistory);
        loadHistoryMap(tag, "BuyTradeAverageHistory", buyTradeAverageHistory);
        loadHistoryMap(tag, "SellTradeAverageHistory", sellTradeAverageHistory);
        loadHistoryMap(tag, "BuyTradeVolumeHistory", buyTradeVolumeHistory);
        loadHistoryMap(tag, "SellTradeVolumeHistory", sellTradeVolumeHistory);
        loadIntMap(tag, "YesterdayBought", yesterdayBought);
        loadIntMap(tag, "YesterdaySold", yesterdaySold);
        loadIntMap(tag, "YesterdayStock", yesterdayStock);
        loadIntMap(tag, "YesterdayUnmetBuyDemand", yesterdayUnmetBuyDemand);
        loadIntMap(tag, "UnmetBuyDemand", unmetBuyDemand);
        loadIntMap(tag, "UnaffordableDemand", unaffordableDemand);
        loadIntMap(tag, "UnaffordablePurchaseDemand", unaffordablePurchaseDemand);
        loadLongMap(tag, "RecentTradeLoopTimes", recentTradeLoopTimes);
        // Each empty base or yesterday map is filled from the current prices just loaded; a partly
        // filled map is kept as loaded.
        if (baseBuyPrices.isEmpty()) {
            baseBuyPrices.putAll(buyPrices);
        }
        if (baseSellPrices.isEmpty()) {
            baseSellPrices.putAll(sellPrices);
        }
        if (yesterdayBuyPrices.isEmpty()) {
            yesterdayBuyPrices.putAll(buyPrices);
        }
        if (yesterdaySellPrices.isEmpty()) {
            yesterdaySellPrices.putAll(sellPrices);
        }
        // Priced items without a history get a one-entry history holding their current price, so
        // their averages are not 0.
        seedMissingPriceHistory();
        // Without the key, lastEconomyDay keeps its current value. For a new object that is
        // Long.MIN_VALUE, so tick records the day instead of settling.
        if (tag.m_128441_("LastEconomyDay")) {
            lastEconomyDay = tag.m_128454_("LastEconomyDay");
        }
        if (tag.m_128441_("LastBusinessSummaryDay")) {
            lastBusinessSummaryDay = tag.m_128454_("LastBusinessSummaryDay");
        }
        
        // Inventory is rebuilt from its saved compound; money keeps its current value if its key
        // is absent.
        inventory.clear();
        if (tag.m_128441_("Inventory")) {
            CompoundTag inventoryTag = tag.m_128469_("Inventory");
            for (String key : inventoryTag.m_128431_()) {
                inventory.put(key, inventoryTag.m_128451_(key));
            }
        }
        
        if (tag.m_128441_("Money")) {
            money = tag.m_128451_("Money");
        }
    }
    
    /**
     * 确认区域选择
     */
    public void confirmArea() {
        // 基于BlockPos计算区域范围
        BlockPos center = this.m_58899_();
        // minPos and maxPos come from this block's position with the negated and positive ranges.
        // scanArea runs after the bounds are set, and the m_7260_ call comes last so it carries
        // the finished state.
        this.minPos = center.m_7918_(-rangeX, -rangeY, -rangeZ);
        this.maxPos = center.m_7918_(rangeX, rangeY, rangeZ);
        
        this.areaSelected = true;
        scanArea();
        this.m_6596_();
        
        // 同步到客户端
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }
    
    /**
     * Min and max positions are always written, while the UUID and town keys are written only when
     * non-null. A reload without them clears the binding or the town link.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        
        tag.m_128405_("RangeX", rangeX);
        tag.m_128405_("RangeY", rangeY);
        tag.m_128405_("RangeZ", rangeZ);
        tag.m_128405_("PreviewRangeX", previewRangeX);
        tag.m_128405_("PreviewRangeY", previewRangeY);
        tag.m_128405_("PreviewRangeZ", previewRangeZ);
        tag.m_128379_("AreaSelected", areaSelected);
        tag.m_128379_("Previewing", previewing);
        
        tag.m_128405_("MinPosX", minPos.m_123341_());
        tag.m_128405_("MinPosY", minPos.m_123342_());
        tag.m_128405_("MinPosZ", minPos.m_123343_());
        tag.m_128405_("MaxPosX", maxPos.m_123341_());
        tag.m_128405_("MaxPosY", maxPos.m_123342_());
        tag.m_128405_("MaxPosZ", maxPos.m_123343_());
        
        if (boundEntityUUID != null) {
            tag.m_128362_("BoundEntity", boundEntityUUID);
        }
        if (boundEntityName != null) {
            tag.m_128359_("BoundEntityName", boundEntityName);
        }
        if (townPos != null) {
            tag.m_128405_("TownX", townPos.m_123341_());
            tag.m_128405_("TownY", townPos.m_123342_());
            tag.m_128405_("TownZ", townPos.m_123343_());
        }
        
        // 保存桶坐标
        net.minecraft.nbt.ListTag containerList = new net.minecraft.nbt.ListTag();
        for (BlockPos pos : containerPositions) {
            CompoundTag containerTag = new CompoundTag();
            containerTag.m_128405_("X", pos.m_123341_());
            containerTag.m_128405_("Y", pos.m_123342_());
            containerTag.m_128405_("Z", pos.m_123343_());
            containerList.add(containerTag);
        }
        tag.m_128365_("Containers", containerList);
        
        saveIntMap(tag, "BuyPrices", buyPrices);
        saveIntMap(tag, "SellPrices", sellPrices);
        saveIntMap(tag, "BaseBuyPrices", baseBuyPrices);
        saveIntMap(tag, "BaseSellPrices", baseSellPrices);
        saveIntMap(tag, "TodayBought", todayBought);
        saveIntMap(tag, "TodaySold", todaySold);
        saveIntMap(tag, "TodayBuyValue", todayBuyValue);
        saveIntMap(tag, "TodaySellValue", todaySellValue);
        saveIntMap(tag, "YesterdayBuyPrices", yesterdayBuyPrices);
        saveIntMap(tag, "YesterdaySellPrices", yesterdaySellPrices);
        saveHistoryMap(tag, "BuyPriceHistory", buyPriceHistory);
        saveHistoryMap(tag, "SellPriceHistory", sellPriceHistory);
        saveHistoryMap(tag, "BuyTradeAverageHistory", buyTradeAverageHistory);
        saveHistoryMap(tag, "SellTradeAverageHistory", sellTradeAverageHistory);
        saveHistoryMap(tag, "BuyTradeVolumeHistory", buyTradeVolumeHistory);
        saveHistoryMap(tag, "SellTradeVolumeHistory", sellTradeVolumeHistory);
        saveIntMap(tag, "YesterdayBought", yesterdayBought);
        saveIntMap(tag, "YesterdaySold", yesterdaySold);
        saveIntMap(tag, "YesterdayStock", yesterdayStock);
        saveIntMap(tag, "YesterdayUnmetBuyDemand", yesterdayUnmetBuyDemand);
        saveIntMap(tag, "UnmetBuyDemand", unmetBuyDemand);
        saveIntMap(tag, "UnaffordableDemand", unaffordableDemand);
        saveIntMap(tag, "UnaffordablePurchaseDemand", unaffordablePurchaseDemand);
        // Stale loop times are pruned before writing, so old keys are not carried into saved data.
        pruneRecentTradeLoopTimes();
        saveLongMap(tag, "RecentTradeLoopTimes", recentTradeLoopTimes);
        tag.m_128356_("LastEconomyDay", lastEconomyDay);
        tag.m_128356_("LastBusinessSummaryDay", lastBusinessSummaryDay);
        
        CompoundTag inventoryTag = new CompoundTag();
        for (java.util.Map.Entry<String, Integer> entry : inventory.entrySet()) {
            inventoryTag.m_128405_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_("Inventory", inventoryTag);
        tag.m_128405_("Money", money);
    }
    
    // ==================== Getters & Setters ====================
    
    public int getRangeX() { return rangeX; }
    /**
     * Range setters change only the stored value and sync; they neither move minPos and maxPos nor
     * rescan, which confirmArea does.
     */
    public void setRangeX(int rangeX) { 
        this.rangeX = rangeX;
        syncRender();
    }
    
    public int getRangeY() { return rangeY; }
    public void setRangeY(int rangeY) { 
        this.rangeY = rangeY;
        syncRender();
    }
    
    public int getRangeZ() { return rangeZ; }
    public void setRangeZ(int rangeZ) { 
        this.rangeZ = rangeZ;
        syncRender();
    }
    
    public int getRealRangeX() { return rangeX; }
    public int getRealRangeY() { return rangeY; }
    public int getRealRangeZ() { return rangeZ; }
    /**
     * Same effect as the three single setters, but with one sync.
     */
    public void setRealRange(int x, int y, int z) {
        this.rangeX = x;
        this.rangeY = y;
        this.rangeZ = z;
        syncRender();
    }
    
    public int getPreviewRangeX() { return previewRangeX; }
    public int getPreviewRangeY() { return previewRangeY; }
    public int getPreviewRangeZ() { return previewRangeZ; }
    public void setPreviewRange(int x, int y, int z) {
        this.previewRangeX = x;
        this.previewRangeY = y;
        this.previewRangeZ = z;
        syncRender();
    }
    
    public boolean isAreaSelected() { return areaSelected; }
    /**
     * Selecting rescans with the current ranges; deselecting keeps containerPositions and the min
     * and max bounds as they were.
     */
    public void setAreaSelected(boolean selected) { 
        this.areaSelected = selected;
        // 如果选择了区域，扫描桶坐标
        if (selected) {
            scanArea();
        }
        syncRender();
    }
    
    public boolean isPreviewing() { return previewing; }
    public void setPreviewing(boolean previewing) { 
        this.previewing = previewing;
        syncRender();
    }
    
    /**
     * 获取绑定的Entity
     * @return 绑定的Entity，如果没有绑定则返回null
     */
    public net.minecraft.world.entity.Entity getBoundEntity() {
        // Returns null with no f_58857_ or no binding. A found entity is reused for the rest of
        // the same game time if it still passes m_6084_ and has the bound UUID. Otherwise the
        // entities from m_45933_ over getRenderBoundingBox().m_82400_(256.0) are matched by UUID.
        // A miss clears the cache, so another call in the same tick searches again.
        if (f_58857_ == null || boundEntityUUID == null) return null;

        long gameTime = f_58857_.m_46467_();
        if (cachedBoundEntityTick == gameTime && cachedBoundEntity != null
            && cachedBoundEntity.m_6084_() && boundEntityUUID.equals(cachedBoundEntity.m_20148_())) {
            return cachedBoundEntity;
        }

        // 在附近范围内按UUID查找Entity
        for (net.minecraft.world.entity.Entity entity : f_58857_.m_45933_(null, this.getRenderBoundingBox().m_82400_(256.0))) {
            if (entity.m_20148_().equals(boundEntityUUID)) {
                cachedBoundEntity = entity;
                cachedBoundEntityTick = gameTime;
                return entity;
            }
        }
        cachedBoundEntity = null;
        cachedBoundEntityTick = gameTime;
        return null;
    }
    
    /**
     * 获取绑定的Entity UUID
     * @return Entity UUID
     */
    public java.util.UUID getBoundEntityUUID() {
        return boundEntityUUID;
    }

    /**
     * Gives false for a null argument or when nothing is bound.
     */
    public boolean isBoundTo(java.util.UUID entityUUID) {
        return entityUUID != null && entityUUID.equals(boundEntityUUID);
    }
    
    /**
     * 获取绑定的Entity名称
     * @return Entity名称
     */
    public String getBoundEntityName() {
        return boundEntityName;
    }
    
    public BlockPos getTownPos() { return townPos; }
    /**
     * The town link feeds the tax rate, trade value reporting, purchase intent demand and the
     * offline check in tick; passing null unlinks all of these.
     */
    public void setTownPos(BlockPos pos) { 
        this.townPos = pos;
        this.m_6596_();
        syncRender();
    }
    
    /**
     * Returns the live list, so callers that change it change the scanned set that gets saved.
     */
    public java.util.List<BlockPos> getContainerPositions() { return containerPositions; }
    
    public java.util.Map<String, Integer> getBuyPrices() { return buyPrices; }
    /**
     * The two-argument form never overwrites an existing base price.
     */
    public void setBuyPrice(String itemId, int price) {
        setBuyPrice(itemId, price, false);
    }

    /**
     * A price of 0 deletes the item's whole buy side, including current, base and yesterday
     * prices, histories, today and yesterday counts and unaffordable purchase demand.
     * yesterdayStock goes too if no sell price remains. Any other value, negatives included, is
     * clamped to 1..999. The base price is set only when asked or when missing, and the yesterday
     * price only if absent.
     */
    public void setBuyPrice(String itemId, int price, boolean updateBasePrice) {
        if (price == 0) {
            buyPrices.remove(itemId);
            baseBuyPrices.remove(itemId);
            yesterdayBuyPrices.remove(itemId);
            buyPriceHistory.remove(itemId);
            buyTradeAverageHistory.remove(itemId);
            buyTradeVolumeHistory.remove(itemId);
            todayBought.remove(itemId);
            todayBuyValue.remove(itemId);
            yesterdayBought.remove(itemId);
            unaffordablePurchaseDemand.remove(itemId);
            clearCommonEconomyDataIfUnpriced(itemId);
        } else {
            int clampedPrice = clampPrice(price);
            buyPrices.put(itemId, clampedPrice);
            if (updateBasePrice || !baseBuyPrices.containsKey(itemId)) {
                baseBuyPrices.put(itemId, clampedPrice);
            }
            yesterdayBuyPrices.putIfAbsent(itemId, clampedPrice);
        }
        this.m_6596_();
        syncRender();
    }
    
    public java.util.Map<String, Integer> getSellPrices() { return sellPrices; }
    public void setSellPrice(String itemId, int price) {
        setSellPrice(itemId, price, false);
    }

    /**
     * Mirror of setBuyPrice for the sell side; deleting it also drops unmet and unaffordable
     * demand, which belong to the sell side here.
     */
    public void setSellPrice(String itemId, int price, boolean updateBasePrice) {
        if (price == 0) {
            sellPrices.remove(itemId);
            baseSellPrices.remove(itemId);
            yesterdaySellPrices.remove(itemId);
            sellPriceHistory.remove(itemId);
            sellTradeAverageHistory.remove(itemId);
            sellTradeVolumeHistory.remove(itemId);
            todaySold.remove(itemId);
            todaySellValue.remove(itemId);
            yesterdaySold.remove(itemId);
            yesterdayUnmetBuyDemand.remove(itemId);
            unmetBuyDemand.remove(itemId);
            unaffordableDemand.remove(itemId);
            clearCommonEconomyDataIfUnpriced(itemId);
        } else {
            int clampedPrice = clampPrice(price);
            sellPrices.put(itemId, clampedPrice);
            if (updateBasePrice || !baseSellPrices.containsKey(itemId)) {
                baseSellPrices.put(itemId, clampedPrice);
            }
            yesterdaySellPrices.putIfAbsent(itemId, clampedPrice);
        }
        this.m_6596_();
        syncRender();
    }

    /**
     * yesterdayStock serves both sides, so it is removed only once neither a buy nor a sell price
     * remains.
     */
    private void clearCommonEconomyDataIfUnpriced(String itemId) {
        if (itemId == null || buyPrices.containsKey(itemId) || sellPrices.containsKey(itemId)) {
            return;
        }
        yesterdayStock.remove(itemId);
    }
    
    public java.util.Map<String, Integer> getTodayBought() { return todayBought; }
    public java.util.Map<String, Integer> getTodaySold() { return todaySold; }
    public java.util.Map<String, Integer> getTodayBuyValue() { return todayBuyValue; }
    public java.util.Map<String, Integer> getTodaySellValue() { return todaySellValue; }
    /**
     * Uses the linked town's resolved rate when townPos holds a TownblockEntity, and
     * AIConfig.TRADE_TAX_RATE otherwise.
     */
    public double getTownTaxRate() {
        if (f_58857_ == null || townPos == null) {
            return AIConfig.TRADE_TAX_RATE;
        }
        BlockEntity townEntity = f_58857_.m_7702_(townPos);
        if (townEntity instanceof TownblockEntity town) {
            return town.getTaxRateResolved();
        }
        return AIConfig.TRADE_TAX_RATE;
    }
    public java.util.Map<String, Integer> getBaseBuyPrices() { return baseBuyPrices; }
    public java.util.Map<String, Integer> getBaseSellPrices() { return baseSellPrices; }
    public java.util.Map<String, Integer> getUnmetBuyDemand() { return unmetBuyDemand; }
    public java.util.Map<String, Integer> getUnaffordableDemand() { return unaffordableDemand; }
    public java.util.Map<String, Integer> getUnaffordablePurchaseDemand() { return unaffordablePurchaseDemand; }
    public java.util.Map<String, Integer> getYesterdayBuyPrices() { return yesterdayBuyPrices; }
    public java.util.Map<String, Integer> getYesterdaySellPrices() { return yesterdaySellPrices; }
    /**
     * Plain mean of the stored history, or 0.0 when there is none; for example, [10, 12, 14] gives
     * 12.0.
     */
    public double getAverageBuyPrice(String itemId) { return averagePrice(buyPriceHistory.get(itemId)); }
    public double getAverageSellPrice(String itemId) { return averagePrice(sellPriceHistory.get(itemId)); }
    /**
     * Copies are returned, so callers cannot alter the stored history.
     */
    public List<Integer> getBuyPriceHistory(String itemId) { return new ArrayList<>(buyPriceHistory.getOrDefault(itemId, List.of())); }
    public List<Integer> getSellPriceHistory(String itemId) { return new ArrayList<>(sellPriceHistory.getOrDefault(itemId, List.of())); }
    /**
     * New set each call, holding every item with a buy or a sell price.
     */
    public Set<String> getEconomyItemIds() {
        Set<String> itemIds = new HashSet<>();
        itemIds.addAll(buyPrices.keySet());
        itemIds.addAll(sellPrices.keySet());
        return itemIds;
    }
    public int getDisplayStock(String itemId) { return getCurrentStock(itemId); }
    /**
     * Takes the larger of today's and yesterday's sold and unmet figures, so the display does not
     * collapse right after settlement clears today's counters. It then adds town purchase intent
     * before calling targetStock.
     */
    public int getTargetStockForDisplay(String itemId) {
        int sold = Math.max(todaySold.getOrDefault(itemId, 0), yesterdaySold.getOrDefault(itemId, 0));
        int unmet = Math.max(unmetBuyDemand.getOrDefault(itemId, 0), yesterdayUnmetBuyDemand.getOrDefault(itemId, 0));
        unmet += getTownPurchaseIntentDemand(itemId);
        return targetStock(sold, getCurrentStock(itemId), unmet);
    }
    /**
     * A target of 12 with 5 in stock leaves room to buy 7; stock above the target gives 0.
     */
    public int getRemainingBuyCapacity(String itemId) {
        int targetStock = getTargetStockForDisplay(itemId);
        return Math.max(0, targetStock - getCurrentStock(itemId));
    }
    public int getPurchaseIntentDemandForDisplay(String itemId) { return getTownPurchaseIntentDemand(itemId); }

    /**
     * Runs calculateBuyPrice on today's counters without storing anything, and returns 0 when the
     * item has no positive price. Settlement first drifts the base price in updateBasePriceForDay,
     * so the real next price can differ when drift is enabled.
     */
    public int predictTomorrowBuyPrice(String itemId) {
        int basePrice = baseBuyPrices.getOrDefault(itemId, buyPrices.getOrDefault(itemId, 0));
        int currentPrice = buyPrices.getOrDefault(itemId, basePrice);
        if (basePrice <= 0 || currentPrice <= 0) {
            return 0;
        }
        int sold = todaySold.getOrDefault(itemId, 0);
        int bought = todayBought.getOrDefault(itemId, 0);
        int stock = getCurrentStock(itemId);
        int unmet = unmetBuyDemand.getOrDefault(itemId, 0) + getTownPurchaseIntentDemand(itemId);
        int targetStock = targetStock(sold, stock, unmet);
        int neededBuy = Math.max(0, targetStock - stock);
        int unaffordablePurchase = unaffordablePurchaseDemand.getOrDefault(itemId, 0);
        return calculateBuyPrice(basePrice, currentPrice, bought, neededBuy, targetStock, unaffordablePurchase);
    }

    /**
     * Same approach for the sell side, with the same difference about base drift; unlike the
     * display target, only today's sold and unmet figures feed it.
     */
    public int predictTomorrowSellPrice(String itemId) {
        int basePrice = baseSellPrices.getOrDefault(itemId, sellPrices.getOrDefault(itemId, 0));
        int currentPrice = sellPrices.getOrDefault(itemId, basePrice);
        if (basePrice <= 0 || currentPrice <= 0) {
            return 0;
        }
        int stock = getCurrentStock(itemId);
        int targetStock = targetStock(todaySold.getOrDefault(itemId, 0), stock,
            unmetBuyDemand.getOrDefault(itemId, 0) + getTownPurchaseIntentDemand(itemId));
        int unaffordable = unaffordableDemand.getOrDefault(itemId, 0);
        int sold = todaySold.getOrDefault(itemId, 0);
        return calculateSellPrice(basePrice, currentPrice, stock, targetStock, unaffordable, sold);
    }

    /**
     * The recorded value is the current unit price times quantity; an item with no price on that
     * side records 0 value but still counts the units.
     */
    public void recordTrade(String itemId, boolean merchantSoldItem, int quantity) {
        int unitPrice = merchantSoldItem ? sellPrices.getOrDefault(itemId, 0) : buyPrices.getOrDefault(itemId, 0);
        recordTrade(itemId, merchantSoldItem, quantity, unitPrice * quantity);
    }

    /**
     * Null ids and non-positive quantities are ignored. Negative values are stored per item as 0,
     * and the town receives only positive values.
     */
    public void recordTrade(String itemId, boolean merchantSoldItem, int quantity, int totalBasePrice) {
        if (itemId == null || quantity <= 0) {
            return;
        }
        if (merchantSoldItem) {
            addToMap(todaySold, itemId, quantity);
            addToMap(todaySellValue, itemId, Math.max(0, totalBasePrice));
        } else {
            addToMap(todayBought, itemId, quantity);
            addToMap(todayBuyValue, itemId, Math.max(0, totalBasePrice));
        }
        recordTownTradeValue(totalBasePrice);
        syncEconomyData();
    }

    /**
     * Same bookkeeping as recordTrade, but it only calls m_6596_ instead of syncRender.
     */
    public void recordOfflineTrade(String itemId, boolean merchantSoldItem, int quantity, int totalBasePrice) {
        if (itemId == null || quantity <= 0) {
            return;
        }
        if (merchantSoldItem) {
            addToMap(todaySold, itemId, quantity);
            addToMap(todaySellValue, itemId, Math.max(0, totalBasePrice));
        } else {
            addToMap(todayBought, itemId, quantity);
            addToMap(todayBuyValue, itemId, Math.max(0, totalBasePrice));
        }
        recordTownTradeValue(totalBasePrice);
        this.m_6596_();
    }

    /**
     * Ignored for non-positive values, with no town link, or when the block at townPos is not a
     * TownblockEntity.
     */
    private void recordTownTradeValue(int value) {
        if (value <= 0 || f_58857_ == null || townPos == null) {
            return;
        }
        BlockEntity townEntity = f_58857_.m_7702_(townPos);
        if (townEntity instanceof TownblockEntity town) {
            town.recordTradeValue(value);
        }
    }

    /**
     * Returns -1 when there is no record or an argument is null.
     */
    public long getRecentTradeLoopTime(java.util.UUID traderId, java.util.UUID merchantId, String itemId, TradeRequest.Type requestType) {
        if (traderId == null || merchantId == null || itemId == null || requestType == null) {
            return -1L;
        }
        return recentTradeLoopTimes.getOrDefault(tradeLoopKey(traderId, merchantId, itemId, requestType), -1L);
    }

    /**
     * Pruning before each insert keeps the map bounded even between saves and settlements;
     * negative times are rejected.
     */
    public void recordRecentTradeLoopTime(java.util.UUID traderId, java.util.UUID merchantId, String itemId,
                                          TradeRequest.Type requestType, long gameTime) {
        if (traderId == null || merchantId == null || itemId == null || requestType == null || gameTime < 0) {
            return;
        }
        pruneRecentTradeLoopTimes();
        recentTradeLoopTimes.put(tradeLoopKey(traderId, merchantId, itemId, requestType), gameTime);
        this.m_6596_();
    }

    /**
     * Unmet demand raises the target stock at the next settlement; the offline variant below skips
     * syncRender.
     */
    public void recordUnmetBuyDemand(String itemId, int quantity) {
        if (itemId == null || quantity <= 0) {
            return;
        }
        addToMap(unmetBuyDemand, itemId, quantity);
        syncEconomyData();
    }

    public void recordOfflineUnmetBuyDemand(String itemId, int quantity) {
        if (itemId == null || quantity <= 0) {
            return;
        }
        addToMap(unmetBuyDemand, itemId, quantity);
        this.m_6596_();
    }

    /**
     * Ignored entirely while AIConfig.MERCHANT_UNAFFORDABLE_TRACKING_ENABLED is off, which is also
     * the flag that applyUnaffordableDemandDiscount checks.
     */
    public void recordUnaffordableDemand(String itemId, int quantity) {
        if (!AIConfig.MERCHANT_UNAFFORDABLE_TRACKING_ENABLED || itemId == null || quantity <= 0) {
            return;
        }
        addToMap(unaffordableDemand, itemId, quantity);
        syncEconomyData();
    }

    public void recordOfflineUnaffordableDemand(String itemId, int quantity) {
        if (!AIConfig.MERCHANT_UNAFFORDABLE_TRACKING_ENABLED || itemId == null || quantity <= 0) {
            return;
        }
        addToMap(unaffordableDemand, itemId, quantity);
        this.m_6596_();
    }

    /**
     * Not gated by the tracking flag; it feeds the capped price drop in calculateBuyPrice.
     */
    public void recordUnaffordablePurchaseDemand(String itemId, int quantity) {
        if (itemId == null || quantity <= 0) {
            return;
        }
        addToMap(unaffordablePurchaseDemand, itemId, quantity);
        syncEconomyData();
    }

    public void recordOfflineUnaffordablePurchaseDemand(String itemId, int quantity) {
        if (itemId == null || quantity <= 0) {
            return;
        }
        addToMap(unaffordablePurchaseDemand, itemId, quantity);
        this.m_6596_();
    }

    /**
     * Only records the trade; prices move at the next settlement.
     */
    public void adjustPriceAfterTrade(String itemId, boolean merchantSoldItem, int quantity) {
        recordTrade(itemId, merchantSoldItem, quantity);
    }

    /**
     * For each priced item, closes one day in this order: snapshot the counters, extend trade
     * history, drift base prices, recompute buy and sell prices, and log changes. It then swaps in
     * the new yesterday maps, appends the final prices to the histories and clears the daily
     * counters. The price steps must read today's counters and stock before they are cleared.
     */
    private void settleEconomyDay() {
        // The union spans every map, inventory included, so pruneDeletedPriceData can clean
        // leftovers for items whose price was removed.
        Set<String> itemIds = new HashSet<>();
        itemIds.addAll(buyPrices.keySet());
        itemIds.addAll(sellPrices.keySet());
        itemIds.addAll(baseBuyPrices.keySet());
        itemIds.addAll(baseSellPrices.keySet());
        itemIds.addAll(todayBought.keySet());
        itemIds.addAll(todaySold.keySet());
        itemIds.addAll(todayBuyValue.keySet());
        itemIds.addAll(todaySellValue.keySet());
        itemIds.addAll(yesterdayBuyPrices.keySet());
        itemIds.addAll(yesterdaySellPrices.keySet());
        itemIds.addAll(yesterdayBought.keySet());
        itemIds.addAll(yesterdaySold.keySet());
        itemIds.addAll(yesterdayStock.keySet());
        itemIds.addAll(yesterdayUnmetBuyDemand.keySet());
        itemIds.addAll(unmetBuyDemand.keySet());
        itemIds.addAll(unaffordableDemand.keySet());
        itemIds.addAll(unaffordablePurchaseDemand.keySet());
        itemIds.addAll(inventory.keySet());

        Map<String, Integer> newYesterdayBought = new HashMap<>();
        Map<String, Integer> newYesterdaySold = new HashMap<>();
        Map<String, Integer> newYesterdayStock = new HashMap<>();
        Map<String, Integer> newYesterdayUnmetBuyDemand = new HashMap<>();
        // Copied before any price moves; these become the yesterday prices and the old side of
        // each log entry.
        Map<String, Integer> newYesterdayBuyPrices = new HashMap<>(buyPrices);
        Map<String, Integer> newYesterdaySellPrices = new HashMap<>(sellPrices);

        for (String itemId : itemIds) {
            // Looping over the separate itemIds set lets this call remove map entries without
            // disturbing the loop.
            pruneDeletedPriceData(itemId);
            // Items with neither price are skipped, so they get no yesterday entries.
            if (!buyPrices.containsKey(itemId) && !sellPrices.containsKey(itemId)) {
                continue;
            }
            int bought = todayBought.getOrDefault(itemId, 0);
            int sold = todaySold.getOrDefault(itemId, 0);
            int unmetDemand = unmetBuyDemand.getOrDefault(itemId, 0);
            int purchaseIntentDemand = getTownPurchaseIntentDemand(itemId);
            int unaffordable = unaffordableDemand.getOrDefault(itemId, 0);
            int unaffordablePurchase = unaffordablePurchaseDemand.getOrDefault(itemId, 0);
            int stock = getCurrentStock(itemId);

            newYesterdayBought.put(itemId, bought);
            newYesterdaySold.put(itemId, sold);
            newYesterdayStock.put(itemId, stock);
            newYesterdayUnmetBuyDemand.put(itemId, unmetDemand);
            // Trade history is appended before updateBasePriceForDay, so the weighted average it
            // uses already includes today.
            appendTradeHistoryForDay(itemId, bought, todayBuyValue.getOrDefault(itemId, 0), buyTradeAverageHistory, buyTradeVolumeHistory);
            appendTradeHistoryForDay(itemId, sold, todaySellValue.getOrDefault(itemId, 0), sellTradeAverageHistory, sellTradeVolumeHistory);
            updateBasePriceForDay(itemId, true, bought);
            updateBasePriceForDay(itemId, false, sold);

            // Sold 4, unmet 2 and town intent 1 give an effective demand of 7. If targetStock then
            // returns 14 and stock is 3, neededBuy is 11.
            int targetStock = targetStock(sold, stock, unmetDemand + purchaseIntentDemand);
            int neededBuy = Math.max(0, targetStock - stock);
            updateBuyPriceForDay(itemId, bought, neededBuy, targetStock, unaffordablePurchase);
            // The sell side uses the stock-to-target ratio instead of neededBuy; both sides read
            // the same stock figure.
            updateSellPriceForDay(itemId, stock, targetStock, unaffordable, sold);
            logPriceChange(itemId,
                newYesterdayBuyPrices.getOrDefault(itemId, 0),
                buyPrices.getOrDefault(itemId, 0),
                true);
            logPriceChange(itemId,
                newYesterdaySellPrices.getOrDefault(itemId, 0),
                sellPrices.getOrDefault(itemId, 0),
                false);
        }

        yesterdayBought.clear();
        yesterdayBought.putAll(newYesterdayBought);
        yesterdaySold.clear();
        yesterdaySold.putAll(newYesterdaySold);
        yesterdayStock.clear();
        yesterdayStock.putAll(newYesterdayStock);
        yesterdayUnmetBuyDemand.clear();
        yesterdayUnmetBuyDemand.putAll(newYesterdayUnmetBuyDemand);
        yesterdayBuyPrices.clear();
        yesterdayBuyPrices.putAll(newYesterdayBuyPrices);
        yesterdaySellPrices.clear();
        yesterdaySellPrices.putAll(newYesterdaySellPrices);
        // An unpriced side reads as 0 here and appendPriceHistory skips it, so only live prices
        // enter the history.
        for (String itemId : itemIds) {
            appendPriceHistory(buyPriceHistory, itemId, buyPrices.getOrDefault(itemId, 0));
            appendPriceHistory(sellPriceHistory, itemId, sellPrices.getOrDefault(itemId, 0));
        }
        // Because the counters are cleared last, another settlement without new trades works from
        // zeros.
        todayBought.clear();
        todaySold.clear();
        todayBuyValue.clear();
        todaySellValue.clear();
        unmetBuyDemand.clear();
        unaffordableDemand.clear();
        unaffordablePurchaseDemand.clear();
        pruneRecentTradeLoopTimes();
        this.m_6596_();
    }

    /**
     * Drops all data for a side that has no current price, and yesterdayStock as well when neither
     * side is priced; inventory is not touched.
     */
    private void pruneDeletedPriceData(String itemId) {
        if (itemId == null) {
            return;
        }
        if (!buyPrices.containsKey(itemId)) {
            baseBuyPrices.remove(itemId);
            yesterdayBuyPrices.remove(itemId);
            buyPriceHistory.remove(itemId);
            buyTradeAverageHistory.remove(itemId);
            buyTradeVolumeHistory.remove(itemId);
            todayBought.remove(itemId);
            todayBuyValue.remove(itemId);
            yesterdayBought.remove(itemId);
            unaffordablePurchaseDemand.remove(itemId);
        }
        if (!sellPrices.containsKey(itemId)) {
            baseSellPrices.remove(itemId);
            yesterdaySellPrices.remove(itemId);
            sellPriceHistory.remove(itemId);
            sellTradeAverageHistory.remove(itemId);
            sellTradeVolumeHistory.remove(itemId);
            todaySold.remove(itemId);
            todaySellValue.remove(itemId);
            yesterdaySold.remove(itemId);
            yesterdayUnmetBuyDemand.remove(itemId);
            unmetBuyDemand.remove(itemId);
            unaffordableDemand.remove(itemId);
        }
        clearCommonEconomyDataIfUnpriced(itemId);
    }

    /**
     * Leaves the price unchanged when base or current is non-positive, which is the case for items
     * with no buy price.
     */
    private void updateBuyPriceForDay(String itemId, int bought, int neededBuy, int targetStock, int unaffordablePurchase) {
        int basePrice = baseBuyPrices.getOrDefault(itemId, buyPrices.getOrDefault(itemId, 0));
        int currentPrice = buyPrices.getOrDefault(itemId, basePrice);
        if (basePrice <= 0 || currentPrice <= 0) {
            return;
        }
        buyPrices.put(itemId, calculateBuyPrice(basePrice, currentPrice, bought, neededBuy, targetStock, unaffordablePurchase));
    }

    /**
     * Logs only real changes between two positive prices, and only when the bound entity is a
     * SteveEntity.
     */
    private void logPriceChange(String itemId, int oldPrice, int newPrice, boolean buyPrice) {
        if (oldPrice <= 0 || newPrice <= 0 || oldPrice == newPrice) {
            return;
        }
        if (getBoundEntity() instanceof com.TallaRen.entity.custom.SteveEntity merchant) {
            merchant.addActivityLog(
                buyPrice ? "merchant_buy_price_changed" : "merchant_sell_price_changed",
                itemId,
                oldPrice,
                newPrice
            );
        }
    }

    /**
     * Writes at most one summary per day to a bound SteveEntity: purchase cost, sales income,
     * their difference, and the top sold and top bought item with quantities. It reads today's
     * counters, so after settleEconomyDay clears them there is nothing to log.
     */
    public void logDailyBusinessSummary() {
        if (!(getBoundEntity() instanceof com.TallaRen.entity.custom.SteveEntity merchant)) {
            return;
        }
        // Without f_58857_ the day is Long.MIN_VALUE, which disables the once-per-day guard.
        long day = f_58857_ != null ? f_58857_.m_46468_() / 24000L : Long.MIN_VALUE;
        if (day != Long.MIN_VALUE && lastBusinessSummaryDay == day) {
            return;
        }

        int purchaseCost = sumValues(todayBuyValue);
        int salesIncome = sumValues(todaySellValue);
        int boughtUnits = sumValues(todayBought);
        int soldUnits = sumValues(todaySold);
        // A day with no activity logs nothing and leaves lastBusinessSummaryDay unchanged, so a
        // later call the same day can still log.
        if (purchaseCost <= 0 && salesIncome <= 0 && boughtUnits <= 0 && soldUnits <= 0) {
            return;
        }

        if (day != Long.MIN_VALUE) {
            lastBusinessSummaryDay = day;
        }
        merchant.addActivityLog(
            "merchant_daily_business",
            purchaseCost,
            salesIncome,
            salesIncome - purchaseCost,
            topItem(todaySold),
            Math.max(0, topValue(todaySold)),
            topItem(todayBought),
            Math.max(0, topValue(todayBought))
        );
    }

    /**
     * Skips items with no positive sell price, as updateBuyPriceForDay does for buy prices.
     */
    private void updateSellPriceForDay(String itemId, int stock, int targetStock, int unaffordable, int sold) {
        int basePrice = baseSellPrices.getOrDefault(itemId, sellPrices.getOrDefault(itemId, 0));
        int currentPrice = sellPrices.getOrDefault(itemId, basePrice);
        if (basePrice <= 0 || currentPrice <= 0) {
            return;
        }
        sellPrices.put(itemId, calculateSellPrice(basePrice, currentPrice, stock, targetStock, unaffordable, sold));
    }

    /**
     * Negative entries count as 0, so {a=3, b=-2, c=5} sums to 8.
     */
    private static int sumValues(Map<String, Integer> values) {
        int total = 0;
        for (int value : values.values()) {
            total += Math.max(0, value);
        }
        return total;
    }

    /**
     * Returns "-" when no entry is positive; among equal top values, the first one met in HashMap
     * order wins.
     */
    private static String topItem(Map<String, Integer> quantities) {
        String topItem = "-";
        int topValue = 0;
        for (Map.Entry<String, Integer> entry : quantities.entrySet()) {
            int value = Math.max(0, entry.getValue());
            if (value > topValue) {
                topItem = entry.getKey();
                topValue = value;
            }
        }
        return topItem;
    }

    /**
     * At least 0, and matches the value behind topItem for the same map.
     */
    private static int topValue(Map<String, Integer> quantities) {
        int topValue = 0;
        for (int value : quantities.values()) {
            topValue = Math.max(topValue, Math.max(0, value));
        }
        return topValue;
    }

    /**
     * Moves the base price toward the volume- and recency-weighted average trade price, by a step
     * that grows with today's volume. With base 20, a weighted average of 30 and a rate of 0.1,
     * the new base is round(18 + 3) = 21.
     */
    private void updateBasePriceForDay(String itemId, boolean buyPrice, int todayVolume) {
        if (!AIConfig.MERCHANT_BASE_PRICE_DRIFT_ENABLED || todayVolume <= 0) {
            return;
        }
        Map<String, Integer> basePrices = buyPrice ? baseBuyPrices : baseSellPrices;
        Map<String, Integer> currentPrices = buyPrice ? buyPrices : sellPrices;
        Map<String, List<Integer>> averageHistory = buyPrice ? buyTradeAverageHistory : sellTradeAverageHistory;
        Map<String, List<Integer>> volumeHistory = buyPrice ? buyTradeVolumeHistory : sellTradeVolumeHistory;
        int basePrice = basePrices.getOrDefault(itemId, currentPrices.getOrDefault(itemId, 0));
        if (basePrice <= 0) {
            return;
        }

        double targetPrice = weightedTradeAverage(averageHistory.get(itemId), volumeHistory.get(itemId));
        if (targetPrice <= 0.0) {
            return;
        }
        // If the max rate were 0.2 and the volume for max 10, trading 5 units gives a rate of 0.1,
        // and 10 or more gives 0.2. Math.max(1, ...) avoids dividing by zero when that setting is
        // 0 or less.
        double rate = AIConfig.MERCHANT_BASE_PRICE_DRIFT_MAX_RATE
            * Math.min(1.0, (double) todayVolume / Math.max(1, AIConfig.MERCHANT_BASE_PRICE_DRIFT_VOLUME_FOR_MAX));
        if (rate <= 0.0) {
            return;
        }
        int newBasePrice = clampPrice((int) Math.round(basePrice * (1.0 - rate) + targetPrice * rate));
        if (newBasePrice > 0) {
            basePrices.put(itemId, newBasePrice);
        }
    }

    private int calculateBuyPrice(int basePrice, int currentPrice, int bought, int neededBuy, int targetStock, int unaffordablePurchase) {
        int newPrice;
        // On a shortage, the raise is scaled by the part of the need still open. With neededBuy 6,
        // targetStock 10 and bought 2, pressure is 0.6 × max(0.25, 1 − 2/8) = 0.45, which
        // priceIncreaseForShortage turns into about 0.133, so 30 becomes 34. The 0.25 floor keeps
        // heavy buying from cancelling a shortage.
        if (neededBuy > 0 && targetStock > 0) {
            double pressure = (double) neededBuy / Math.max(targetStock, 1);
            pressure *= Math.max(0.25, 1.0 - (double) bought / Math.max(bought + neededBuy, 1));
            double multiplier = 1.0 + priceIncreaseForShortage(clampDouble(pressure, 0.0, 1.0));
            newPrice = (int) Math.round(currentPrice * multiplier);
        } else {
            // With no shortage, the price slides 20% of the gap per day toward base times
            // MERCHANT_MIN_BUY_PRICE_MULTIPLIER.
            int lowDemandPrice = (int) Math.round(basePrice * AIConfig.MERCHANT_MIN_BUY_PRICE_MULTIPLIER);
            newPrice = moveTowardPrice(currentPrice, lowDemandPrice, 0.2);
        }

        // Each unit of unaffordable purchase demand cuts 2%, capped at 10%; 3 units turn 34 into
        // round(31.96) = 32, and the price never drops below 1.
        if (unaffordablePurchase > 0) {
            double drop = Math.min(0.10, unaffordablePurchase * 0.02);
            newPrice = Math.max(1, (int) Math.round(newPrice * (1.0 - drop)));
        }
        // The result is then damped outside the configured band and clamped to 1..999.
        return applySoftBoundary(
            currentPrice,
            newPrice,
            basePrice,
            AIConfig.MERCHANT_MIN_BUY_PRICE_MULTIPLIER,
            AIConfig.MERCHANT_MAX_BUY_PRICE_MULTIPLIER
        );
    }

    private int calculateSellPrice(int basePrice, int currentPrice, int stock, int targetStock, int unaffordable, int sold) {
        // With no sales, the price drifts slowly through noDemandSellPrice whatever the stock
        // ratio is.
        if (sold <= 0) {
            int newPrice = noDemandSellPrice(basePrice, currentPrice);
            newPrice = applyUnaffordableDemandDiscount(newPrice, stock, targetStock, unaffordable);
            return applySoftBoundary(
                currentPrice,
                newPrice,
                basePrice,
                AIConfig.MERCHANT_MIN_SELL_PRICE_MULTIPLIER,
                AIConfig.MERCHANT_MAX_SELL_PRICE_MULTIPLIER
            );
        }
        // With no positive target, the price only eases 10% of the gap toward base.
        if (targetStock <= 0) {
            int newPrice = moveTowardPrice(currentPrice, basePrice, 0.1);
            return applySoftBoundary(
                currentPrice,
                newPrice,
                basePrice,
                AIConfig.MERCHANT_MIN_SELL_PRICE_MULTIPLIER,
                AIConfig.MERCHANT_MAX_SELL_PRICE_MULTIPLIER
            );
        }

        // Ratio of stock to target: between 0.8 and 1.2 the price eases 5% toward base, above 1.2
        // it falls, and below 0.8 it rises.
        double stockRatio = (double) stock / targetStock;
        double multiplier = 1.0;
        if (stockRatio >= 0.8 && stockRatio <= 1.2) {
            int newPrice = moveTowardPrice(currentPrice, basePrice, 0.05);
            newPrice = applyUnaffordableDemandDiscount(newPrice, stock, targetStock, unaffordable);
            return applySoftBoundary(
                currentPrice,
                newPrice,
                basePrice,
                AIConfig.MERCHANT_MIN_SELL_PRICE_MULTIPLIER,
                AIConfig.MERCHANT_MAX_SELL_PRICE_MULTIPLIER
            );
        }
        // Stock 15 against a target of 10 is a ratio of 1.5 and a surplus of 0.5, so a 0.25 cut
        // turns 20 into 15. Stock 2 against 10 is a shortage of 0.8, a 0.30 raise, and 20 becomes
        // 26.
        if (stockRatio > 1.2) {
            multiplier = 1.0 - priceDecreaseForSurplus(clampDouble(stockRatio - 1.0, 0.0, 1.0));
        } else if (stockRatio < 0.8) {
            multiplier = 1.0 + priceIncreaseForShortage(clampDouble(1.0 - stockRatio, 0.0, 1.0));
        }

        int newPrice = (int) Math.round(currentPrice * multiplier);
        newPrice = applyUnaffordableDemandDiscount(newPrice, stock, targetStock, unaffordable);
        return applySoftBoundary(
            currentPrice,
            newPrice,
            basePrice,
            AIConfig.MERCHANT_MIN_SELL_PRICE_MULTIPLIER,
            AIConfig.MERCHANT_MAX_SELL_PRICE_MULTIPLIER
        );
    }

    /**
     * Above base the quiet target is base itself; at or below base it is base times
     * MERCHANT_MIN_SELL_PRICE_MULTIPLIER, at least 1. Either way the price approaches it by 5% of
     * the gap, at least one step.
     */
    private int noDemandSellPrice(int basePrice, int currentPrice) {
        int quietDemandTarget = currentPrice > basePrice
            ? basePrice
            : Math.max(1, (int) Math.round(basePrice * AIConfig.MERCHANT_MIN_SELL_PRICE_MULTIPLIER));
        return moveTowardPrice(currentPrice, quietDemandTarget, 0.05);
    }

    /**
     * Cuts the sell price only when tracking is on, the price and target are positive,
     * unaffordable reports exist, and stock has reached the target.
     */
    private int applyUnaffordableDemandDiscount(int price, int stock, int targetStock, int unaffordable) {
        if (!AIConfig.MERCHANT_UNAFFORDABLE_TRACKING_ENABLED
            || price <= 0
            || targetStock <= 0
            || unaffordable <= 0) {
            return price;
        }
        if (stock < targetStock) {
            return price;
        }
        // The drop is the per-unit rate times the count, capped by the per-day maximum. With a
        // rate of 0.01 and a cap of 0.05, 3 reports take 3% off.
        double drop = Math.min(
            AIConfig.MERCHANT_UNAFFORDABLE_MAX_PRICE_DROP_PER_DAY,
            unaffordable * AIConfig.MERCHANT_UNAFFORDABLE_PRICE_DROP
        );
        return Math.max(1, (int) Math.round(price * (1.0 - drop)));
    }

    /**
     * Piecewise linear: 0.2 maps to 5%, 0.5 to 15%, 0.8 to 30%, and anything higher stays at 30%.
     * For example, 0.35 gives 0.05 + 0.10 × 0.5 = 10%.
     */
    private static double priceIncreaseForShortage(double shortage) {
        if (shortage <= 0.0) {
            return 0.0;
        }
        if (shortage <= 0.2) {
            return 0.05 * (shortage / 0.2);
        }
        if (shortage <= 0.5) {
            return 0.05 + 0.10 * ((shortage - 0.2) / 0.3);
        }
        if (shortage <= 0.8) {
            return 0.15 + 0.15 * ((shortage - 0.5) / 0.3);
        }
        return 0.30;
    }

    /**
     * Any positive surplus starts at 5%, rising to 15% at 0.2 and 25% at 0.5, then staying at 25%.
     * For example, 0.35 gives 20%.
     */
    private static double priceDecreaseForSurplus(double surplus) {
        if (surplus <= 0.0) {
            return 0.0;
        }
        if (surplus <= 0.2) {
            return 0.05 + 0.10 * (surplus / 0.2);
        }
        if (surplus <= 0.5) {
            return 0.15 + 0.10 * ((surplus - 0.2) / 0.3);
        }
        return 0.25;
    }

    /**
     * Moves by rate times the gap, at least 1, and never passes the target. 50 toward 40 at 0.2
     * gives 48, and 41 toward 40 at 0.05 still moves 1 to reach 40.
     */
    private static int moveTowardPrice(int currentPrice, int targetPrice, double rate) {
        if (currentPrice == targetPrice) {
            return currentPrice;
        }
        int delta = Math.abs(currentPrice - targetPrice);
        int step = Math.max(1, (int) Math.round(delta * rate));
        return currentPrice < targetPrice
            ? Math.min(targetPrice, currentPrice + step)
            : Math.max(targetPrice, currentPrice - step);
    }

    /**
     * Shorter overloads pass zero stock and zero unmet demand.
     */
    private static int targetStock(int sold) {
        return targetStock(sold, 0);
    }

    private static int targetStock(int sold, int currentStock) {
        return targetStock(sold, currentStock, 0);
    }

    /**
     * Demand is sold plus unmet, with negatives counted as 0. The result is capped at
     * MERCHANT_MAX_TARGET_STOCK, or 1 if that setting is lower.
     */
    private static int targetStock(int sold, int currentStock, int unmetBuyDemand) {
        int maxTargetStock = Math.max(1, AIConfig.MERCHANT_MAX_TARGET_STOCK);
        int effectiveDemand = Math.max(0, sold) + Math.max(0, unmetBuyDemand);
        // With no demand, the target is current stock, at least 1, so the stock ratio is 1 unless
        // stock exceeds the cap.
        if (effectiveDemand <= 0) {
            return clamp(Math.max(currentStock, 1), 1, maxTargetStock);
        }
        // Otherwise the target is the larger of demand times MERCHANT_TARGET_STOCK_MULTIPLIER
        // rounded up and MERCHANT_MIN_TARGET_STOCK capped at max(2 × demand, demand + 4). A demand
        // of 3 caps that minimum at 7.
        int demandTarget = (int) Math.ceil(effectiveDemand * AIConfig.MERCHANT_TARGET_STOCK_MULTIPLIER);
        int softMinimum = Math.min(
            AIConfig.MERCHANT_MIN_TARGET_STOCK,
            Math.max(effectiveDemand * 2, effectiveDemand + 4)
        );
        int target = Math.max(demandTarget, softMinimum);
        return clamp(target, 1, maxTargetStock);
    }

    /**
     * Adds the block's own inventory count to the matching items held by a bound SteveEntity. Keys
     * for which ItemStackKey.hasTag is true are counted by stack, others by item. Any other entity
     * type, or no entity, adds nothing. Each call may go through getBoundEntity's search, which
     * the per-tick cache limits.
     */
    private int getCurrentStock(String itemId) {
        int stock = inventory.getOrDefault(itemId, 0);
        ItemStack stack = com.TallaRen.utils.ItemStackKey.stackFromKey(itemId);
        if (!stack.m_41619_() && getBoundEntity() instanceof com.TallaRen.entity.custom.SteveEntity merchant) {
            stock += com.TallaRen.utils.ItemStackKey.hasTag(itemId)
                ? com.TallaRen.utils.InventoryUtils.getCount(merchant, stack)
                : com.TallaRen.utils.InventoryUtils.getCount(merchant, stack.m_41720_());
        }
        return stock;
    }

    /**
     * Returns 0 with no f_58857_, no town link, a null or blank id, or when the block at townPos
     * is not a TownblockEntity.
     */
    private int getTownPurchaseIntentDemand(String itemId) {
        if (f_58857_ == null || townPos == null || itemId == null || itemId.isBlank()) {
            return 0;
        }
        BlockEntity blockEntity = f_58857_.m_7702_(townPos);
        return blockEntity instanceof TownblockEntity town ? town.getPurchaseIntentDemand(itemId) : 0;
    }

    /**
     * Falls back to Items.f_41852_ when the key yields no item.
     */
    private Item itemFromId(String itemId) {
        Item item = ItemStackKey.itemFromKey(itemId);
        return item != null ? item : Items.f_41852_;
    }

    /**
     * A missing key counts as 0, so adding 3 to an absent key stores 3.
     */
    private static void addToMap(Map<String, Integer> map, String key, int amount) {
        map.put(key, map.getOrDefault(key, 0) + amount);
    }

    /**
     * Clears the target even when the key is absent, so a tag without it leaves the map empty.
     */
    private static void loadIntMap(CompoundTag tag, String key, Map<String, Integer> target) {
        target.clear();
        if (!tag.m_128441_(key)) {
            return;
        }
        CompoundTag mapTag = tag.m_128469_(key);
        for (String itemId : mapTag.m_128431_()) {
            target.put(itemId, mapTag.m_128451_(itemId));
        }
    }

    /**
     * Same contract as loadIntMap, for long values.
     */
    private static void loadLongMap(CompoundTag tag, String key, Map<String, Long> target) {
        target.clear();
        if (!tag.m_128441_(key)) {
            return;
        }
        CompoundTag mapTag = tag.m_128469_(key);
        for (String itemId : mapTag.m_128431_()) {
            target.put(itemId, mapTag.m_128454_(itemId));
        }
    }

    /**
     * Non-positive entries are dropped, and items left with nothing are not stored. Longer lists
     * keep only their newest entries through trimHistory.
     */
    private static void loadHistoryMap(CompoundTag tag, String key, Map<String, List<Integer>> target) {
        target.clear();
        if (!tag.m_128441_(key)) {
            return;
        }
        CompoundTag historyTag = tag.m_128469_(key);
        for (String itemId : historyTag.m_128431_()) {
            List<Integer> prices = new ArrayList<>();
            ListTag list = historyTag.m_128437_(itemId, 3);
            for (int i = 0; i < list.size(); i++) {
                int price = list.m_128763_(i);
                if (price > 0) {
                    prices.add(price);
                }
            }
            if (!prices.isEmpty()) {
                target.put(itemId, trimHistory(prices));
            }
        }
    }

    /**
     * Writes one int per key inside a compound stored under the given name.
     */
    private static void saveIntMap(CompoundTag tag, String key, Map<String, Integer> source) {
        CompoundTag mapTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : source.entrySet()) {
            mapTag.m_128405_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_(key, mapTag);
    }

    private static void saveLongMap(CompoundTag tag, String key, Map<String, Long> source) {
        CompoundTag mapTag = new CompoundTag();
        for (Map.Entry<String, Long> entry : source.entrySet()) {
            mapTag.m_128356_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_(key, mapTag);
    }

    /**
     * Trims on write too, so a saved list holds at most the configured number of entries.
     */
    private static void saveHistoryMap(CompoundTag tag, String key, Map<String, List<Integer>> source) {
        CompoundTag historyTag = new CompoundTag();
        for (Map.Entry<String, List<Integer>> entry : source.entrySet()) {
            ListTag list = new ListTag();
            for (int price : trimHistory(entry.getValue())) {
                list.add(IntTag.m_128679_(price));
            }
            historyTag.m_128365_(entry.getKey(), list);
        }
        tag.m_128365_(key, historyTag);
    }

    /**
     * computeIfAbsent leaves existing histories untouched; only priced items without one get a
     * single entry with the current price.
     */
    private void seedMissingPriceHistory() {
        for (Map.Entry<String, Integer> entry : buyPrices.entrySet()) {
            buyPriceHistory.computeIfAbsent(entry.getKey(), ignored -> new ArrayList<>(List.of(entry.getValue())));
        }
        for (Map.Entry<String, Integer> entry : sellPrices.entrySet()) {
            sellPriceHistory.computeIfAbsent(entry.getKey(), ignored -> new ArrayList<>(List.of(entry.getValue())));
        }
    }

    /**
     * Non-positive values are ignored, and the list is rebuilt and trimmed so the newest entry
     * comes last. The volume lists reuse this with quantities.
     */
    private static void appendPriceHistory(Map<String, List<Integer>> history, String itemId, int price) {
        if (price <= 0) {
            return;
        }
        List<Integer> prices = new ArrayList<>(history.getOrDefault(itemId, List.of()));
        prices.add(price);
        history.put(itemId, trimHistory(prices));
    }

    /**
     * Stores the day's mean unit value, rounded and at least 1, beside the quantity; 50 over 3
     * units stores 17 and 3. Because both lists gain an entry together or not at all, they stay in
     * step.
     */
    private static void appendTradeHistoryForDay(String itemId, int quantity, int totalValue,
                                                 Map<String, List<Integer>> averageHistory,
                                                 Map<String, List<Integer>> volumeHistory) {
        if (itemId == null || quantity <= 0 || totalValue <= 0) {
            return;
        }
        int averagePrice = Math.max(1, (int) Math.round((double) totalValue / quantity));
        appendPriceHistory(averageHistory, itemId, averagePrice);
        appendPriceHistory(volumeHistory, itemId, quantity);
    }

    /**
     * Pairs the two lists from their newest ends. The i-th paired entry weighs (i + 1) × volume,
     * which favours recent and large days. Averages [10, 20] with volumes [5, 1] give weights 5
     * and 2 and a result of (50 + 40) / 7 ≈ 12.9. Returns 0.0 when no entry has a positive weight.
     */
    private static double weightedTradeAverage(List<Integer> averages, List<Integer> volumes) {
        if (averages == null || volumes == null || averages.isEmpty() || volumes.isEmpty()) {
            return 0.0;
        }
        int count = Math.min(averages.size(), volumes.size());
        double weightedTotal = 0.0;
        double totalWeight = 0.0;
        for (int i = 0; i < count; i++) {
            int averageIndex = averages.size() - count + i;
            int volumeIndex = volumes.size() - count + i;
            int average = averages.get(averageIndex);
            int volume = volumes.get(volumeIndex);
            if (average <= 0 || volume <= 0) {
                continue;
            }
            double recencyWeight = i + 1;
            double weight = recencyWeight * volume;
            weightedTotal += average * weight;
            totalWeight += weight;
        }
        return totalWeight <= 0.0 ? 0.0 : weightedTotal / totalWeight;
    }

    /**
     * Returns a new list holding the newest MERCHANT_PRICE_HISTORY_DAYS entries; 9 entries with a
     * limit of 7 keep the last 7.
     */
    private static List<Integer> trimHistory(List<Integer> prices) {
        int from = Math.max(0, prices.size() - AIConfig.MERCHANT_PRICE_HISTORY_DAYS);
        return new ArrayList<>(prices.subList(from, prices.size()));
    }

    /**
     * Returns 0.0 for a null or empty list.
     */
    private static double averagePrice(List<Integer> prices) {
        if (prices == null || prices.isEmpty()) {
            return 0.0;
        }
        int total = 0;
        for (int price : prices) {
            total += price;
        }
        return (double) total / prices.size();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Inside the band from base × min to base × max, a price moves freely. When the current price
     * is already above the band a further rise is damped, and below it a further fall is damped;
     * moves back toward the band are not. With base 10, an upper bound of 20, current 25 and
     * proposed 30, the excess is 0.25 and the pull 1/(1 + 1.25) ≈ 0.44, so the rise of 5 becomes 2
     * and the price 27.
     */
    private int applySoftBoundary(int currentPrice, int proposedPrice, int basePrice,
                                  double minMultiplier, double maxMultiplier) {
        int price = Math.max(1, proposedPrice);
        if (basePrice <= 0 || currentPrice <= 0) {
            return clampPrice(price);
        }

        double lower = Math.max(1.0, basePrice * minMultiplier);
        double upper = Math.max(lower, basePrice * maxMultiplier);
        int delta = price - currentPrice;
        if (delta > 0 && currentPrice > upper) {
            double excessRatio = (currentPrice / upper) - 1.0;
            price = currentPrice + softenDelta(delta, excessRatio);
        } else if (delta < 0 && currentPrice < lower) {
            double excessRatio = 1.0 - (currentPrice / lower);
            price = currentPrice - softenDelta(-delta, excessRatio);
        }
        return clampPrice(price);
    }

    /**
     * A larger excess keeps a smaller share of the move, but never less than 1 unit.
     */
    private static int softenDelta(int delta, double excessRatio) {
        if (delta <= 0 || excessRatio <= 0.0) {
            return delta;
        }
        double pull = 1.0 / (1.0 + excessRatio * 5.0);
        return Math.max(1, (int) Math.round(delta * pull));
    }

    /**
     * Every result lies within MIN_DYNAMIC_PRICE..MAX_DYNAMIC_PRICE.
     */
    private int clampPrice(int price) {
        return Math.max(MIN_DYNAMIC_PRICE, Math.min(MAX_DYNAMIC_PRICE, price));
    }

    /**
     * A non-positive window clears every entry. Otherwise entries are kept for twice the window,
     * at least 2400 game-time units, so a window of 600 keeps 2400 and one of 1500 keeps 3000.
     * Nothing is pruned while f_58857_ is null.
     */
    private void pruneRecentTradeLoopTimes() {
        if (f_58857_ == null) {
            return;
        }
        int windowTicks = AIConfig.TRADE_REVERSE_LOOP_BLOCK_TICKS;
        if (windowTicks <= 0) {
            recentTradeLoopTimes.clear();
            return;
        }

        long now = f_58857_.m_46467_();
        long keepTicks = Math.max((long) windowTicks * 2L, 2_400L);
        recentTradeLoopTimes.entrySet().removeIf(entry -> now - entry.getValue() > keepTicks);
    }

    /**
     * Joins the four parts with "|", so one trader, merchant and item get separate entries per
     * request type.
     */
    private static String tradeLoopKey(java.util.UUID traderId, java.util.UUID merchantId, String itemId,
                                       TradeRequest.Type requestType) {
        return traderId + "|" + merchantId + "|" + itemId + "|" + requestType.name();
    }
    
    public java.util.Map<String, Integer> getInventory() { return inventory; }
    /**
     * No check on the amount; removeFromInventory drops the key once it reaches 0.
     */
    public void addToInventory(String itemId, int amount) {
        inventory.put(itemId, inventory.getOrDefault(itemId, 0) + amount);
        this.m_6596_();
    }
    /**
     * Does nothing when the stored amount is smaller than requested, so no partial removal
     * happens.
     */
    public void removeFromInventory(String itemId, int amount) {
        int currentAmount = inventory.getOrDefault(itemId, 0);
        if (currentAmount >= amount) {
            inventory.put(itemId, currentAmount - amount);
            if (inventory.get(itemId) == 0) {
                inventory.remove(itemId);
            }
            this.m_6596_();
        }
    }
    
    public int getMoney() { return money; }
    public void setMoney(int money) { 
        this.money = money;
        this.m_6596_();
    }
    public void addMoney(int amount) {
        this.money += amount;
        this.m_6596_();
    }
    /**
     * All-or-nothing like removeFromInventory, while addMoney and setMoney accept any value.
     */
    public void removeMoney(int amount) {
        if (this.money >= amount) {
            this.money -= amount;
            this.m_6596_();
        }
    }
    
    @Override
    public CompoundTag m_5995_() { return m_187482_(); }
    
    /**
     * Update tags go through m_142466_, so the receiver rebuilds state with the same reader used
     * for saved data.
     */
    @Override
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }
    
    /**
     * Builds a ClientboundBlockEntityDataPacket for this block entity.
     */
    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.m_195640_(this);
    }
    
    /**
     * 同步渲染数据到客户端
     */
    private void syncRender() {
        // Setters and online economy records use this path, while the offline record methods call
        // only m_6596_.
        this.m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Economy records reuse syncRender with no separate channel.
     */
    private void syncEconomyData() {
        syncRender();
    }
    
    /**
     * The same instance that m_7208_ passes to MerchantblockMenu, so menu reads and writes go
     * straight to the range fields and areaSelected.
     */
    public net.minecraft.world.inventory.ContainerData getData() { return data; }
}
