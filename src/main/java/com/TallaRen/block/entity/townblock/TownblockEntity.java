/*
 * Keeps one town's state in a block entity: a cuboid area centred on the block, the registered mod
 * blocks found in it, bound officials and their wages, a money treasury, purchase intents,
 * currency rules and resident lists, all saved to and loaded from NBT and mirrored to clients. On
 * the server, tick first applies chunk force-loading. It then decides whether the town is active
 * and, when it is, runs the daily finance: yesterday's trade and production values are minted into
 * money and then officials are paid. The merchant entries in blockInfos feed both the trade-value
 * scan and production pricing, and boundEntities and officialWages are kept in step on bind,
 * unbind, load and save. Most public setters finish with syncRender, which marks the entity
 * changed and sends a block update.
 */
package com.TallaRen.block.entity.townblock;

import com.TallaRen.Config;
import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.offline.TownOfflineSimulation;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.townblock.TownblockMenu;
import com.TallaRen.utils.EntityBinder;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.MultiEntityBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class TownblockEntity extends BlockEntity implements MenuProvider {
    /**
     * Wage given to a newly bound entity and returned for any UUID with no stored wage.
     */
    private static final int DEFAULT_OFFICIAL_WAGE = 10;
    /**
     * Upper bound applied by clampOfficialWage. Every stored or returned wage lies in
     * 0..1,000,000.
     */
    private static final int MAX_OFFICIAL_WAGE = 1_000_000;

    // 实际中心范围
    private int rangeX = 0;
    private int rangeY = 0;
    private int rangeZ = 0;
    // 预览数值
    private int previewRangeX = 0;
    private int previewRangeY = 0;
    private int previewRangeZ = 0;
    // 状态变量
    private boolean areaSelected = false; // 是否已确认区域
    private boolean previewing = false; // 是否正在预览
    /**
     * Legacy single binding. syncLegacyBoundFields mirrors it from the first entry of
     * boundEntities, and on load it is migrated into the list only when the list is empty.
     */
    private UUID boundEntityUUID = null; // 绑定的实体UUID（兼容字段）
    private String boundEntityName = "None"; // 绑定的实体名称（兼容字段）
    private final MultiEntityBinding boundEntities = new MultiEntityBinding();
    /**
     * Wage per bound UUID in insertion order. Entries for UUIDs no longer bound are pruned on load
     * and save.
     */
    private final Map<UUID, Integer> officialWages = new LinkedHashMap<>();
    /**
     * Treasury. setMoney, addMoney and removeMoney keep it from being set below zero.
     */
    private int money = 0;
    /**
     * World day number (day time / 24000) of the last salary run. The value -1 means no run yet.
     */
    private long lastSalaryDay = -1; // 上次发放工资的日期（世界日数）
    /**
     * Day number of the last mint. The value -1 makes the first finance run only record the day,
     * without minting.
     */
    private long lastMintDay = -1;
    /**
     * Accumulate during the current day and are reset to 0 when the next day's mint runs.
     */
    private int todayRecordedTradeValue = 0;
    private int todayProductionValue = 0;
    /**
     * Results of the most recent mint, kept for display.
     */
    private int lastMintedMoney = 0;
    private int lastMintTradeValue = 0;
    private int lastMintProductionValue = 0;
    /**
     * Game time and day time seen on the last tick that ran finance. Both are -1 until the first
     * such tick.
     */
    private long lastStrongLoadedGameTime = -1;
    private long lastStrongLoadedDayTime = -1;
    /**
     * Transient flag that is reset to false on load. tick uses it to mark the entity changed once
     * when players leave the area.
     */
    private boolean hadActivePlayers = false;
    
    // 区域信息
    private BlockPos townCenter = null; // 区域中心点
    private final List<BlockPos> containerPositions = new ArrayList<>(); // 容器位置列表
    /**
     * Keyed by "requesterUUID|itemId", so each requester has at most one intent per item and a new
     * upsert replaces the old one.
     */
    private final Map<String, PurchaseIntent> purchaseIntents = new HashMap<>();
    /**
     * Keyed by item key. The constructor seeds an emerald rule worth 1 money per item.
     */
    private final Map<String, CurrencyRule> currencyRules = new HashMap<>();
    /**
     * The sentinel -1 means use the configured trade tax rate. Any other stored value lies in
     * 0.0..1.0.
     */
    private double taxRateOverride = -1.0;
    /**
     * The sentinel -1 means use the configured maximum. Any other stored value lies in 1..180.
     */
    private int offlineSimulationMaxDaysOverride = -1;
    /**
     * Largest chunk radius. Radius 8 forces a 17 by 17 square, which is 289 chunks.
     */
    public static final int MAX_FORCE_LOAD_RANGE_CHUNKS = 8;
    private boolean forceLoadEnabled = false;
    private int forceLoadRangeChunks = 1;
    /**
     * Transient flag that is cleared on load and on every settings change. refreshForceLoading
     * then re-forces the chunks on the next server tick and sets it again.
     */
    private boolean forceLoadApplied = false;
    
    // 手动管理的居民
    private final Map<UUID, String> manualResidents = new LinkedHashMap<>(); // UUID -> 居民名称
    private final Set<UUID> excludedResidents = new HashSet<>(); // 从城镇中移除的原住居民

    // 区域内方块信息
    private final List<BlockInfo> blockInfos = new ArrayList<>(); // 方块信息列表
    
    // 区域坐标信息
    private BlockPos minPos = BlockPos.f_121853_; // 区域最小坐标
    private BlockPos maxPos = BlockPos.f_121853_; // 区域最大坐标
    
    /**
     * Four-slot view handed to the menu: ranges X, Y and Z, then areaSelected as 1 or 0.
     */
    private final ContainerData data;

    /**
     * Immutable pair of a position and a short type name. It is saved as X, Y, Z and BlockType
     * keys.
     */
    public static class BlockInfo {
        private final BlockPos pos;
        private final String blockType;

        public BlockInfo(BlockPos pos, String blockType) {
            this.pos = pos;
            this.blockType = blockType;
        }

        public BlockPos getPos() {
            return pos;
        }

        public String getBlockType() {
            return blockType;
        }

        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("X", pos.m_123341_());
            tag.m_128405_("Y", pos.m_123342_());
            tag.m_128405_("Z", pos.m_123343_());
            tag.m_128359_("BlockType", blockType);
            return tag;
        }

        /**
         * Missing keys read back as the tag's default values, so a malformed entry still yields a
         * BlockInfo.
         */
        public static BlockInfo fromTag(CompoundTag tag) {
            BlockPos pos = new BlockPos(
                tag.m_128451_("X"),
                tag.m_128451_("Y"),
                tag.m_128451_("Z")
            );
            String blockType = tag.m_128461_("BlockType");
            return new BlockInfo(pos, blockType);
        }
    }

    /**
     * One requester's wish to buy an item. expiresAt is a game time, and 0 or a negative value
     * means the intent never expires.
     */
    public record PurchaseIntent(String itemId, UUID requesterId, String requesterName, int quantity, int maxPrice,
                                 int priority, long expiresAt) {

        private String key() {
            return key(requesterId, itemId);
        }

        private static String key(UUID requesterId, String itemId) {
            return requesterId + "|" + itemId;
        }

        /**
         * Example: with expiresAt 1000, the intent is live at now 1000 and expired at now 1001.
         */
        private boolean isExpired(long now) {
            return expiresAt > 0 && now > expiresAt;
        }

        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("ItemId", itemId);
            tag.m_128362_("RequesterId", requesterId);
            tag.m_128359_("RequesterName", requesterName);
            tag.m_128405_("Quantity", quantity);
            tag.m_128405_("MaxPrice", maxPrice);
            tag.m_128405_("Priority", priority);
            tag.m_128356_("ExpiresAt", expiresAt);
            return tag;
        }

        /**
         * Returns null when the requester UUID is missing or the item id is blank. A negative
         * quantity or price is raised to 0, and load then drops any intent whose quantity is 0.
         */
        private static PurchaseIntent fromTag(CompoundTag tag) {
            if (!tag.m_128403_("RequesterId")) return null;
            String itemId = tag.m_128461_("ItemId");
            if (itemId == null || itemId.isBlank()) return null;
            return new PurchaseIntent(
                    itemId,
                    tag.m_128342_("RequesterId"),
                    tag.m_128461_("RequesterName"),
                    Math.max(0, tag.m_128451_("Quantity")),
                    Math.max(0, tag.m_128451_("MaxPrice")),
                    tag.m_128451_("Priority"),
                    tag.m_128454_("ExpiresAt")
            );
        }
    }

    /**
     * Converts one item of itemKey into moneyPerItem money. The compact constructor raises
     * moneyPerItem to at least 1, so a rule built with 0 ends up worth 1.
     */
    public record CurrencyRule(String itemKey, int moneyPerItem, int priority) {
        public CurrencyRule {
            moneyPerItem = Math.max(1, moneyPerItem);
        }

        private CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("ItemKey", itemKey);
            tag.m_128405_("MoneyPerItem", moneyPerItem);
            tag.m_128405_("Priority", priority);
            return tag;
        }

        /**
         * Rejects a blank key or a key that resolves to an empty stack, and returns null so load
         * skips the entry.
         */
        private static CurrencyRule fromTag(CompoundTag tag) {
            String itemKey = tag.m_128461_("ItemKey");
            if (itemKey == null || itemKey.isBlank() || ItemStackKey.stackFromKey(itemKey).m_41619_()) return null;
            return new CurrencyRule(itemKey, Math.max(1, tag.m_128451_("MoneyPerItem")), tag.m_128451_("Priority"));
        }
    }

    // 扫描区域
    private void scanArea() {
        // Without a level, for example before the block is placed, nothing is scanned and both
        // lists keep their contents.
        if (f_58857_ == null) return;
        
        // Clearing first ensures that blocks no longer in the area, or no longer present, drop out
        // of the town.
        containerPositions.clear();
        blockInfos.clear();
        
        // 计算实际范围
        BlockPos center = m_58899_();
        BlockPos minPos = center.m_7918_(-rangeX, -rangeY, -rangeZ);
        BlockPos maxPos = center.m_7918_(rangeX, rangeY, rangeZ);
        
        // 遍历区域内的所有方块
        for (int x = minPos.m_123341_(); x <= maxPos.m_123341_(); x++) {
            for (int y = minPos.m_123342_(); y <= maxPos.m_123342_(); y++) {
                for (int z = minPos.m_123343_(); z <= maxPos.m_123343_(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = f_58857_.m_8055_(pos);
                    Block block = state.m_60734_();
                    // Only the five tallaren block ids are recorded, stored without their
                    // namespace. Each match goes through addBlockInfo, which marks the entity
                    // changed and sends a block update once per found block.
                    String blockRegistryName = ForgeRegistries.BLOCKS.getKey(block).toString();
                    
                    if (blockRegistryName.equals("tallaren:home_block")) {
                        addBlockInfo(pos, "home_block");
                    } else if (blockRegistryName.equals("tallaren:farm_block")) {
                        addBlockInfo(pos, "farm_block");
                    } else if (blockRegistryName.equals("tallaren:merchant_block")) {
                        addBlockInfo(pos, "merchant_block");
                    } else if (blockRegistryName.equals("tallaren:workshop_block")) {
                        addBlockInfo(pos, "workshop_block");
                    } else if (blockRegistryName.equals("tallaren:resource_block")) {
                        addBlockInfo(pos, "resource_block");
                    }
                }
            }
        }
        
        m_6596_(); // 保存更改
    }

    /**
     * Seeds the emerald rule so a fresh town already has a currency. Load replaces it whenever the
     * saved tag carries a CurrencyRules list.
     */
    public TownblockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TOWNBLOCK_ENTITY.get(), pos, state);
        String emeraldKey = ItemStackKey.keyOf(new ItemStack(Items.f_42616_));
        currencyRules.put(emeraldKey, new CurrencyRule(emeraldKey, 1, 0));
        // The overridden get reads the live fields and set writes them, so menu and entity share
        // one state without copying. Setting slot 3 to any value other than 1 makes areaSelected
        // false.
        this.data = new SimpleContainerData(4) {
            @Override
            public int m_6413_(int index) {
                return switch (index) {
                    case 0 -> rangeX;
                    case 1 -> rangeY;
                    case 2 -> rangeZ;
                    case 3 -> areaSelected ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int index, int value) {
                switch (index) {
                    case 0 -> rangeX = value;
                    case 1 -> rangeY = value;
                    case 2 -> rangeZ = value;
                    case 3 -> areaSelected = (value == 1);
                }
                // Writing through the menu marks the entity changed but sends no block update and
                // does not rescan the area.
                m_6596_();
            }

            @Override
            public int m_6499_() {
                return 4;
            }
        };
    }

    // 绑定实体
    public void bindEntity(Entity entity) {
        if (entity == null || f_58857_ == null || !boundEntities.hasRoom()) return;

        // 使用EntityBinder类绑定实体
        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        binder.bindEntity(entity, new EntityBinder.BindCallback() {
            @Override
            public void onSuccess(UUID entityUUID, String entityName) {
                if (!boundEntities.add(entityUUID, entityName)) return;
                officialWages.putIfAbsent(entityUUID, DEFAULT_OFFICIAL_WAGE);
                syncLegacyBoundFields();

                // 设置Steve实体的职业
                if (entity instanceof SteveEntity steve) {
                    steve.setProfession("公务员");
                }

                m_6596_(); // 保存更改
                syncRender();
            }

            @Override
            public void onError(String message) {
                // Failures are only printed. The binding, wages and profession stay as they were.
                System.out.println("Failed to bind entity: " + message);
            }
        });
    }

    // 解绑实体
    public void unbindEntity() {
        if (f_58857_ == null || boundEntities.isEmpty()) return;
        unbindEntity(boundEntities.firstUuid());
    }

    /**
     * Accepts only UUIDs that are currently bound. On success the entity is looked up again to
     * reset its profession. If it cannot be found, the binding and its wage are still removed
     * together, which keeps the two maps in step.
     */
    public void unbindEntity(UUID unbindUuid) {
        if (f_58857_ == null || unbindUuid == null || !boundEntities.contains(unbindUuid)) return;

        // 使用EntityBinder类解绑实体
        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        binder.unbindEntity(unbindUuid, new EntityBinder.UnbindCallback() {
            @Override
            public void onSuccess() {
                // 重置Steve实体的职业
                EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
                Entity entity = binder.findEntityByUUID(unbindUuid);
                if (entity instanceof SteveEntity steve) {
                    steve.setProfession("无");
                }

                boundEntities.remove(unbindUuid);
                officialWages.remove(unbindUuid);
                syncLegacyBoundFields();
                m_6596_(); // 保存更改
                syncRender();
            }

            @Override
            public void onError(String message) {
                System.out.println("Failed to unbind entity: " + message);
            }
        });
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.tallaren.town_block");
    }

    @Override
    public @Nullable AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        try {
            TownblockMenu menu = new TownblockMenu(id, inventory, this, this.data);
            return menu;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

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
        if (tag.m_128403_("BoundEntity")) {
            boundEntityUUID = tag.m_128342_("BoundEntity");
        } else {
            boundEntityUUID = null;
        }
        if (tag.m_128441_("BoundEntityName")) {
            boundEntityName = tag.m_128461_("BoundEntityName");
        }
        boundEntities.load(tag, "BoundEntities", "BindingCapacity");
        if (boundEntities.isEmpty() && boundEntityUUID != null) {
            boundEntities.addLoaded(boundEntityUUID, boundEntityName);
        }
        syncLegacyBoundFields();
        officialWages.clear();
        // Tag type 9 is a list and 10 is a compound. A key holding any other type is ignored,
        // which leaves the wage map empty apart from the defaults.
        if (tag.m_128425_("OfficialWages", 9)) {
            ListTag wageList = tag.m_128437_("OfficialWages", 10);
            for (int i = 0; i < wageList.size(); i++) {
                CompoundTag wageTag = wageList.m_128728_(i);
                if (wageTag.m_128403_("UUID")) {
                    officialWages.put(wageTag.m_128342_("UUID"), clampOfficialWage(wageTag.m_128451_("Wage")));
                }
            }
        }
        for (UUID uuid : boundEntities.uuids()) {
            officialWages.putIfAbsent(uuid, DEFAULT_OFFICIAL_WAGE);
        }
        pruneOfficialWages();
        // An absent key means no override, so -1 is used.
        taxRateOverride = tag.m_128441_("TaxRateOverride") ? tag.m_128459_("TaxRateOverride") : -1.0;
        offlineSimulationMaxDaysOverride = tag.m_128441_("OfflineSimulationMaxDaysOverride")
                ? tag.m_128451_("OfflineSimulationMaxDaysOverride") : -1;
        forceLoadEnabled = tag.m_128471_("ForceLoadEnabled");
        // A saved radius is clamped to 0..8, and an absent key gives radius 1.
        forceLoadRangeChunks = tag.m_128441_("ForceLoadRangeChunks")
                ? clampForceLoadRange(tag.m_128451_("ForceLoadRangeChunks")) : 1;
        // Chunk forcing is not assumed to survive loading. The next server tick reapplies it
        // through refreshForceLoading.
        forceLoadApplied = false;
        money = tag.m_128451_("Money");
        lastSalaryDay = tag.m_128441_("LastSalaryDay") ? tag.m_128454_("LastSalaryDay") : -1;
        lastMintDay = tag.m_128441_("LastMintDay") ? tag.m_128454_("LastMintDay") : -1;
        // Negative saved counters are raised to 0.
        todayRecordedTradeValue = Math.max(0, tag.m_128451_("TodayRecordedTradeValue"));
        todayProductionValue = Math.max(0, tag.m_128451_("TodayProductionValue"));
        lastMintedMoney = Math.max(0, tag.m_128451_("LastMintedMoney"));
        lastMintTradeValue = Math.max(0, tag.m_128451_("LastMintTradeValue"));
        lastMintProductionValue = Math.max(0, tag.m_128451_("LastMintProductionValue"));
        lastStrongLoadedGameTime = tag.m_128441_("LastStrongLoadedGameTime") ? tag.m_128454_("LastStrongLoadedGameTime") : -1;
        lastStrongLoadedDayTime = tag.m_128441_("LastStrongLoadedDayTime") ? tag.m_128454_("LastStrongLoadedDayTime") : -1;
        hadActivePlayers = false;
        if (tag.m_128441_("TownCenterX")) {
            townCenter = new BlockPos(
                tag.m_128451_("TownCenterX"),
                tag.m_128451_("TownCenterY"),
                tag.m_128451_("TownCenterZ")
            );
        } else {
            townCenter = null;
        }
        // Missing min or max coordinates fall back to the default position.
        if (tag.m_128441_("MinPosX")) {
            minPos = new BlockPos(
                tag.m_128451_("MinPosX"),
                tag.m_128451_("MinPosY"),
                tag.m_128451_("MinPosZ")
            );
        } else {
            minPos = BlockPos.f_121853_;
        }
        if (tag.m_128441_("MaxPosX")) {
            maxPos = new BlockPos(
                tag.m_128451_("MaxPosX"),
                tag.m_128451_("MaxPosY"),
                tag.m_128451_("MaxPosZ")
            );
        } else {
            maxPos = BlockPos.f_121853_;
        }
        // blockInfos is restored from the saved list without rescanning the world.
        containerPositions.clear();
        blockInfos.clear();
        if (tag.m_128441_("BlockInfos")) {
            ListTag blockInfoList = tag.m_128437_("BlockInfos", 10);
            for (int i = 0; i < blockInfoList.size(); i++) {
                CompoundTag blockInfoTag = blockInfoList.m_128728_(i);
                blockInfos.add(BlockInfo.fromTag(blockInfoTag));
            }
        }
        // Intents with quantity 0 are skipped. Expired intents are kept here and only pruned at
        // the next save or query.
        purchaseIntents.clear();
        if (tag.m_128425_("PurchaseIntents", 9)) {
            ListTag intentList = tag.m_128437_("PurchaseIntents", 10);
            for (int i = 0; i < intentList.size(); i++) {
                PurchaseIntent intent = PurchaseIntent.fromTag(intentList.m_128728_(i));
                if (intent != null && intent.quantity() > 0) {
                    purchaseIntents.put(intent.key(), intent);
                }
            }
        }
        // With no CurrencyRules list in the tag, the emerald default is restored. A saved empty
        // list leaves the town with no rules at all.
        currencyRules.clear();
        if (tag.m_128425_("CurrencyRules", 9)) {
            ListTag ruleList = tag.m_128437_("CurrencyRules", 10);
            for (int i = 0; i < ruleList.size(); i++) {
                CurrencyRule rule = CurrencyRule.fromTag(ruleList.m_128728_(i));
                if (rule != null) currencyRules.put(rule.itemKey(), rule);
            }
        } else {
            String emeraldKey = ItemStackKey.keyOf(new ItemStack(Items.f_42616_));
            currencyRules.put(emeraldKey, new CurrencyRule(emeraldKey, 1, 0));
        }
        manualResidents.clear();
        if (tag.m_128425_("ManualResidents", 9)) {
            ListTag residentList = tag.m_128437_("ManualResidents", 10);
            for (int i = 0; i < residentList.size(); i++) {
                CompoundTag residentTag = residentList.m_128728_(i);
                if (residentTag.m_128403_("UUID")) {
                    manualResidents.put(residentTag.m_128342_("UUID"), residentTag.m_128461_("Name"));
                }
            }
        }
        excludedResidents.clear();
        if (tag.m_128425_("ExcludedResidents", 9)) {
            ListTag excludedList = tag.m_128437_("ExcludedResidents", 10);
            for (int i = 0; i < excludedList.size(); i++) {
                CompoundTag excludedTag = excludedList.m_128728_(i);
                if (excludedTag.m_128403_("UUID")) {
                    excludedResidents.add(excludedTag.m_128342_("UUID"));
                }
            }
        }
    }

    // 确认区域
    public void confirmArea() {
        BlockPos center = m_58899_();
        minPos = center.m_7918_(-rangeX, -rangeY, -rangeZ);
        maxPos = center.m_7918_(rangeX, rangeY, rangeZ);
        areaSelected = true;
        scanArea();
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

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
        syncLegacyBoundFields();
        if (boundEntityUUID != null) {
            tag.m_128362_("BoundEntity", boundEntityUUID);
        } else {
            tag.m_128473_("BoundEntity");
        }
        // A null name is saved as "None".
        tag.m_128359_("BoundEntityName", boundEntityName == null ? "None" : boundEntityName);
        boundEntities.save(tag, "BoundEntities", "BindingCapacity");
        pruneOfficialWages();
        ListTag wageList = new ListTag();
        for (UUID uuid : boundEntities.uuids()) {
            CompoundTag wageTag = new CompoundTag();
            wageTag.m_128362_("UUID", uuid);
            wageTag.m_128405_("Wage", getOfficialWage(uuid));
            wageList.add(wageTag);
        }
        tag.m_128365_("OfficialWages", wageList);
        tag.m_128405_("Money", money);
        tag.m_128356_("LastSalaryDay", lastSalaryDay);
        tag.m_128356_("LastMintDay", lastMintDay);
        tag.m_128405_("TodayRecordedTradeValue", todayRecordedTradeValue);
        tag.m_128405_("TodayProductionValue", todayProductionValue);
        tag.m_128405_("LastMintedMoney", lastMintedMoney);
        tag.m_128405_("LastMintTradeValue", lastMintTradeValue);
        tag.m_128405_("LastMintProductionValue", lastMintProductionValue);
        tag.m_128356_("LastStrongLoadedGameTime", lastStrongLoadedGameTime);
        tag.m_128356_("LastStrongLoadedDayTime", lastStrongLoadedDayTime);
        // An override of -1 is saved as-is. On load it reads back as -1, which still resolves to
        // the configured value.
        tag.m_128347_("TaxRateOverride", taxRateOverride);
        tag.m_128405_("OfflineSimulationMaxDaysOverride", offlineSimulationMaxDaysOverride);
        tag.m_128379_("ForceLoadEnabled", forceLoadEnabled);
        tag.m_128405_("ForceLoadRangeChunks", forceLoadRangeChunks);
        // The centre is written only when set. Load uses the presence of TownCenterX to decide
        // whether to restore it.
        if (townCenter != null) {
            tag.m_128405_("TownCenterX", townCenter.m_123341_());
            tag.m_128405_("TownCenterY", townCenter.m_123342_());
            tag.m_128405_("TownCenterZ", townCenter.m_123343_());
        }
        tag.m_128405_("MinPosX", minPos.m_123341_());
        tag.m_128405_("MinPosY", minPos.m_123342_());
        tag.m_128405_("MinPosZ", minPos.m_123343_());
        tag.m_128405_("MaxPosX", maxPos.m_123341_());
        tag.m_128405_("MaxPosY", maxPos.m_123342_());
        tag.m_128405_("MaxPosZ", maxPos.m_123343_());
        ListTag blockInfoList = new ListTag();
        for (BlockInfo blockInfo : blockInfos) {
            blockInfoList.add(blockInfo.toTag());
        }
        tag.m_128365_("BlockInfos", blockInfoList);
        prunePurchaseIntents();
        ListTag intentList = new ListTag();
        for (PurchaseIntent intent : purchaseIntents.values()) {
            intentList.add(intent.toTag());
        }
        tag.m_128365_("PurchaseIntents", intentList);
        ListTag currencyRuleList = new ListTag();
        for (CurrencyRule rule : currencyRules.values()) {
            currencyRuleList.add(rule.toTag());
        }
        tag.m_128365_("CurrencyRules", currencyRuleList);
        ListTag residentList = new ListTag();
        for (Map.Entry<UUID, String> entry : manualResidents.entrySet()) {
            CompoundTag residentTag = new CompoundTag();
            residentTag.m_128362_("UUID", entry.getKey());
            residentTag.m_128359_("Name", entry.getValue());
            residentList.add(residentTag);
        }
        tag.m_128365_("ManualResidents", residentList);
        ListTag excludedList = new ListTag();
        for (UUID uuid : excludedResidents) {
            CompoundTag excludedTag = new CompoundTag();
            excludedTag.m_128362_("UUID", uuid);
            excludedList.add(excludedTag);
        }
        tag.m_128365_("ExcludedResidents", excludedList);
    }

    // Getter和Setter方法
    public int getRangeX() { return rangeX; }
    /**
     * The range setters do no clamping and no rescan. The menu's data slots see the new values at
     * once because they read these fields.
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
    
    /**
     * These return the same fields as getRangeX, getRangeY and getRangeZ.
     */
    public int getRealRangeX() { return rangeX; }
    public int getRealRangeY() { return rangeY; }
    public int getRealRangeZ() { return rangeZ; }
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
     * Passing true rescans with the current ranges. Passing false leaves blockInfos and the stored
     * box unchanged.
     */
    public void setAreaSelected(boolean areaSelected) {
        this.areaSelected = areaSelected;
        if (areaSelected) {
            scanArea(); // 确认区域时扫描
        }
        syncRender();
    }
    
    public boolean isPreviewing() { return previewing; }
    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
        syncRender();
    }

    public double getTaxRateOverride() { return taxRateOverride; }
    /**
     * A negative override resolves to AIConfig.TRADE_TAX_RATE.
     */
    public double getTaxRateResolved() { return taxRateOverride < 0.0 ? AIConfig.TRADE_TAX_RATE : taxRateOverride; }
    public void setTaxRateOverride(double taxRateOverride) {
        // Negative input becomes the -1 sentinel. Other values are clamped to 0..1, so 1.5 is
        // stored as 1.0.
        this.taxRateOverride = taxRateOverride < 0.0 ? -1.0 : Math.max(0.0, Math.min(1.0, taxRateOverride));
        syncRender();
    }

    public int getOfflineSimulationMaxDaysOverride() { return offlineSimulationMaxDaysOverride; }
    /**
     * Values below 1 resolve to the configured maximum number of days.
     */
    public int getOfflineSimulationMaxDaysResolved() {
        return offlineSimulationMaxDaysOverride < 1 ? AIConfig.TOWN_OFFLINE_SIMULATION_MAX_DAYS : offlineSimulationMaxDaysOverride;
    }
    public void setOfflineSimulationMaxDaysOverride(int offlineSimulationMaxDaysOverride) {
        // Example: 0 is stored as -1, 45 stays 45, and 365 is clamped to 180.
        this.offlineSimulationMaxDaysOverride = offlineSimulationMaxDaysOverride < 1 ? -1 : Math.max(1, Math.min(180, offlineSimulationMaxDaysOverride));
        syncRender();
    }

    public boolean isForceLoadEnabled() { return forceLoadEnabled; }
    public int getForceLoadRangeChunks() { return forceLoadRangeChunks; }
    /**
     * Side length is 2r+1, so r=1 gives 9 chunks and r=8 gives 289.
     */
    public int getForceLoadChunkCount() {
        int width = forceLoadRangeChunks * 2 + 1;
        return width * width;
    }

    /**
     * When either the enabled flag or the range changes, the old square is unforced first. The new
     * square is then forced if enabled. On a client level only the fields change.
     */
    public void setForceLoadSettings(boolean enabled, int rangeChunks) {
        int clampedRange = clampForceLoadRange(rangeChunks);
        boolean oldEnabled = forceLoadEnabled;
        int oldRange = forceLoadRangeChunks;
        if (f_58857_ instanceof ServerLevel serverLevel && (oldEnabled != enabled || oldRange != clampedRange)) {
            setForceLoadedChunks(serverLevel, oldRange, false);
        }
        forceLoadEnabled = enabled;
        forceLoadRangeChunks = clampedRange;
        forceLoadApplied = false;
        if (f_58857_ instanceof ServerLevel serverLevel && enabled) {
            setForceLoadedChunks(serverLevel, clampedRange, true);
            forceLoadApplied = true;
        }
        syncRender();
    }

    /**
     * Keeps a radius within 0..MAX_FORCE_LOAD_RANGE_CHUNKS.
     */
    private static int clampForceLoadRange(int rangeChunks) {
        return Math.max(0, Math.min(MAX_FORCE_LOAD_RANGE_CHUNKS, rangeChunks));
    }

    /**
     * Called every server tick, this does work only once after each load or settings change,
     * because forceLoadApplied blocks repeats.
     */
    private void refreshForceLoading(Level level) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!forceLoadEnabled) return;
        if (forceLoadApplied) return;
        setForceLoadedChunks(serverLevel, forceLoadRangeChunks, true);
        forceLoadApplied = true;
    }

    /**
     * Sets or clears the forced flag on the square of chunks centred on the chunk that holds this
     * block. The radius is clamped again, so an out-of-range argument cannot reach beyond 8.
     */
    private void setForceLoadedChunks(ServerLevel serverLevel, int rangeChunks, boolean forced) {
        ChunkPos center = new ChunkPos(f_58858_);
        int radius = clampForceLoadRange(rangeChunks);
        for (int chunkX = center.f_45578_ - radius; chunkX <= center.f_45578_ + radius; chunkX++) {
            for (int chunkZ = center.f_45579_ - radius; chunkZ <= center.f_45579_ + radius; chunkZ++) {
                serverLevel.m_8602_(chunkX, chunkZ, forced);
            }
        }
    }

    /**
     * Unforces the current square only while forcing is enabled. It leaves forceLoadEnabled and
     * forceLoadApplied as they are.
     */
    public void clearForceLoadedChunks() {
        if (!(f_58857_ instanceof ServerLevel serverLevel) || !forceLoadEnabled) return;
        setForceLoadedChunks(serverLevel, forceLoadRangeChunks, false);
    }
    
    public BlockPos getTownCenter() { return townCenter; }
    
    /**
     * Returns the live list, not a copy.
     */
    public List<BlockPos> getContainerPositions() { return containerPositions; }
    
    // 方块信息相关方法
    public List<BlockInfo> getBlockInfos() { return blockInfos; }
    
    /**
     * Replaces any entry at the same position, so the new entry moves to the end of the list. The
     * break right after the removal stops the for-each loop from touching the modified list again.
     */
    public void addBlockInfo(BlockPos pos, String blockType) {
        // 检查方块是否已经存在，避免重复添加
        for (BlockInfo info : blockInfos) {
            if (info.getPos().equals(pos)) {
                // 移除旧的方块信息
                blockInfos.remove(info);
                break;
            }
        }
        // 添加新的方块信息
        blockInfos.add(new BlockInfo(pos, blockType));
        m_6596_(); // 保存更改
        syncRender();
    }
    
    /**
     * Removes every entry at this position, and still marks the entity changed and syncs even if
     * nothing matched.
     */
    public void removeBlockInfo(BlockPos pos) {
        blockInfos.removeIf(info -> info.getPos().equals(pos));
        m_6596_(); // 保存更改
        syncRender();
    }
    
    /**
     * Returns the first entry at this position, or null when there is none.
     */
    public BlockInfo getBlockInfo(BlockPos pos) {
        for (BlockInfo info : blockInfos) {
            if (info.getPos().equals(pos)) {
                return info;
            }
        }
        return null;
    }
    
    /**
     * Builds a new list of entries whose type string matches exactly.
     */
    public List<BlockInfo> getBlockInfosByType(String blockType) {
        List<BlockInfo> result = new ArrayList<>();
        for (BlockInfo info : blockInfos) {
            if (info.getBlockType().equals(blockType)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Returns the five town block types. Because scanArea records only these, this differs from
     * getBlockInfos only when addBlockInfo was called with some other type.
     */
    public List<BlockInfo> getManagedBlockInfos() {
        List<BlockInfo> result = new ArrayList<>();
        for (BlockInfo info : blockInfos) {
            if ("home_block".equals(info.getBlockType())
                    || "farm_block".equals(info.getBlockType())
                    || "merchant_block".equals(info.getBlockType())
                    || "workshop_block".equals(info.getBlockType())
                    || "resource_block".equals(info.getBlockType())) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Uses the larger of the recorded total and the live merchant scan, not their sum. Recorded 40
     * against scanned 55 gives 55.
     */
    public int getTodayTradeValue() {
        return Math.max(todayRecordedTradeValue, scanTodayMerchantTradeValue());
    }

    /**
     * Counts item quantities bought plus sold across merchant positions. Positions whose block
     * entity is no longer a merchant are skipped.
     */
    public int getTodayTradeUnits() {
        if (f_58857_ == null) return 0;
        int total = 0;
        for (BlockInfo info : getBlockInfosByType("merchant_block")) {
            BlockEntity blockEntity = f_58857_.m_7702_(info.getPos());
            if (blockEntity instanceof MerchantblockEntity merchant) {
                total += merchant.getTodayBought().values().stream().mapToInt(Integer::intValue).sum();
                total += merchant.getTodaySold().values().stream().mapToInt(Integer::intValue).sum();
            }
        }
        return total;
    }

    public int getTodayProductionValue() {
        return todayProductionValue;
    }

    public int getLastMintedMoney() {
        return lastMintedMoney;
    }

    public int getLastMintTradeValue() {
        return lastMintTradeValue;
    }

    public int getLastMintProductionValue() {
        return lastMintProductionValue;
    }

    /**
     * Non-positive values are ignored, and the total saturates at Integer.MAX_VALUE.
     */
    public void recordTradeValue(int value) {
        if (value <= 0) return;
        todayRecordedTradeValue = safeAdd(todayRecordedTradeValue, value);
        m_6596_();
    }

    /**
     * Adds unit value times quantity. A unit value of 5 with quantity 12 adds 60.
     */
    public void recordProduction(String itemId, int quantity) {
        if (quantity <= 0) return;
        int unitValue = estimateProductionUnitValue(itemId);
        todayProductionValue = safeAdd(todayProductionValue, unitValue * quantity);
        m_6596_();
    }

    /**
     * Adding a resident by hand also lifts any earlier exclusion of that UUID.
     */
    public void addManualResident(SteveEntity steve) {
        if (steve == null) return;
        manualResidents.put(steve.m_20148_(), steve.m_7755_().getString());
        excludedResidents.remove(steve.m_20148_());
        syncRender();
    }

    /**
     * Records the exclusion even for a UUID that was never a manual resident.
     */
    public void removeTownResident(UUID uuid) {
        if (uuid == null) return;
        manualResidents.remove(uuid);
        excludedResidents.add(uuid);
        syncRender();
    }

    public boolean isResidentExcluded(UUID uuid) {
        return uuid != null && excludedResidents.contains(uuid);
    }

    /**
     * Read-only view over the live map.
     */
    public Map<UUID, String> getManualResidents() {
        return Collections.unmodifiableMap(manualResidents);
    }

    /**
     * Inserts or replaces the intent for this requester and item. A ttl of 0 or less never
     * expires. Otherwise expiry is now plus ttl, so now 12000 with ttl 2400 gives 14400. A blank
     * name becomes the UUID string, and a negative maxPrice becomes 0.
     */
    public void upsertPurchaseIntent(String itemId, UUID requesterId, String requesterName, int quantity, int maxPrice, int priority, long ttlTicks) {
        if (itemId == null || itemId.isBlank() || requesterId == null || quantity <= 0) return;
        long now = f_58857_ != null ? f_58857_.m_46467_() : 0L;
        long expiresAt = ttlTicks <= 0 ? 0L : now + ttlTicks;
        PurchaseIntent intent = new PurchaseIntent(
                itemId,
                requesterId,
                requesterName == null || requesterName.isBlank() ? requesterId.toString() : requesterName,
                quantity,
                Math.max(0, maxPrice),
                priority,
                expiresAt
        );
        this.purchaseIntents.put(intent.key(), intent);
        m_6596_();
    }

    /**
     * Marks the entity changed only when an intent was actually removed.
     */
    public void removePurchaseIntent(String itemId, UUID requesterId) {
        if (itemId == null || itemId.isBlank() || requesterId == null) return;
        if (purchaseIntents.remove(PurchaseIntent.key(requesterId, itemId)) != null) {
            m_6596_();
        }
    }

    /**
     * Half of the live requested total, rounded up and capped at 64. Quantities 3 and 4 give
     * ceil(3.5) = 4, while a total of 200 gives 64.
     */
    public int getPurchaseIntentDemand(String itemId) {
        if (itemId == null || itemId.isBlank()) return 0;
        prunePurchaseIntents();
        int total = 0;
        for (PurchaseIntent intent : purchaseIntents.values()) {
            if (itemId.equals(intent.itemId())) {
                total += intent.quantity();
            }
        }
        return Math.min(64, (int) Math.ceil(total * 0.5));
    }

    /**
     * A null itemId returns every live intent. The result is sorted by priority, highest first,
     * and the stable sort keeps the map's iteration order among ties.
     */
    public List<PurchaseIntent> getPurchaseIntents(String itemId) {
        prunePurchaseIntents();
        List<PurchaseIntent> result = new ArrayList<>();
        for (PurchaseIntent intent : this.purchaseIntents.values()) {
            if (itemId != null && !itemId.equals(intent.itemId())) {
                continue;
            }
            result.add(intent);
        }
        result.sort((a, b) -> Integer.compare(b.priority(), a.priority()));
        return result;
    }

    /**
     * Sorted by ascending priority, with ties broken by item key.
     */
    public List<CurrencyRule> getCurrencyRulesSorted() {
        List<CurrencyRule> result = new ArrayList<>(currencyRules.values());
        result.sort(Comparator.comparingInt(CurrencyRule::priority).thenComparing(CurrencyRule::itemKey));
        return result;
    }

    /**
     * Drops rules with a blank key, a non-positive rate or a key resolving to an empty stack, and
     * a later rule with the same key wins. A null or empty list leaves no rules and restores no
     * emerald default.
     */
    public void replaceCurrencyRules(List<CurrencyRule> rules) {
        currencyRules.clear();
        if (rules != null) {
            for (CurrencyRule rule : rules) {
                if (rule == null || rule.itemKey() == null || rule.itemKey().isBlank() || rule.moneyPerItem() <= 0) continue;
                if (ItemStackKey.stackFromKey(rule.itemKey()).m_41619_()) continue;
                currencyRules.put(rule.itemKey(), rule);
            }
        }
        syncRender();
    }

    public boolean hasCurrencyRules() {
        return !currencyRules.isEmpty();
    }

    /**
     * Removes intents whose expiry game time has passed. Without a level nothing is removed.
     */
    private void prunePurchaseIntents() {
        if (f_58857_ == null) return;
        long now = f_58857_.m_46467_();
        purchaseIntents.entrySet().removeIf(entry -> entry.getValue().isExpired(now));
    }

    /**
     * Entities are searched within the render bounding box grown by 256 blocks on every side. The
     * same box is used by the other bound-entity lookups.
     */
    public Entity getBoundEntity() {
        return boundEntities.getFirstEntity(f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    public String getBoundEntityName() {
        return boundEntities.displayName();
    }

    public List<Entity> getBoundEntities() {
        return boundEntities.getEntities(f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    public List<UUID> getBoundEntityUUIDs() {
        return boundEntities.uuids();
    }

    public List<String> getBoundEntityNames() {
        return boundEntities.names();
    }

    public List<SteveEntity> getBoundSteves() {
        return boundEntities.getSteves(f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    public int getBindingCapacity() {
        return boundEntities.getCapacity();
    }

    public int getBoundEntityCount() {
        return boundEntities.size();
    }

    /**
     * Legacy fields are resynced after the capacity changes.
     */
    public void setBindingCapacity(int capacity) {
        boundEntities.setCapacity(capacity);
        syncLegacyBoundFields();
        syncRender();
    }

    /**
     * A null or unknown UUID gets the default wage. Stored values are clamped again on read.
     */
    public int getOfficialWage(UUID uuid) {
        if (uuid == null) return DEFAULT_OFFICIAL_WAGE;
        return clampOfficialWage(officialWages.getOrDefault(uuid, DEFAULT_OFFICIAL_WAGE));
    }

    /**
     * Follows binding order, so index i matches getBoundEntityUUIDs().get(i).
     */
    public List<Integer> getOfficialWages() {
        List<Integer> wages = new ArrayList<>();
        for (UUID uuid : boundEntities.uuids()) {
            wages.add(getOfficialWage(uuid));
        }
        return wages;
    }

    /**
     * Only bound UUIDs accept a wage. The wage is clamped to 0..1,000,000.
     */
    public void setOfficialWage(UUID uuid, int wage) {
        if (uuid == null || !boundEntities.contains(uuid)) return;
        officialWages.put(uuid, clampOfficialWage(wage));
        syncRender();
    }

    public int getMoney() {
        return money;
    }

    public long getLastSalaryDay() {
        return lastSalaryDay;
    }

    /**
     * Does not mark the entity changed. The value is saved with the next save triggered elsewhere.
     */
    public void setLastSalaryDay(long lastSalaryDay) {
        this.lastSalaryDay = lastSalaryDay;
    }

    public long getLastStrongLoadedGameTime() {
        return lastStrongLoadedGameTime;
    }

    public long getLastStrongLoadedDayTime() {
        return lastStrongLoadedDayTime;
    }

    /**
     * Does not mark the entity changed.
     */
    public void setLastStrongLoadedTime(long gameTime, long dayTime) {
        this.lastStrongLoadedGameTime = gameTime;
        this.lastStrongLoadedDayTime = dayTime;
    }

    /**
     * Negative input is stored as 0.
     */
    public void setMoney(int money) {
        this.money = Math.max(0, money);
        syncRender();
    }

    /**
     * Non-positive amounts are ignored.
     */
    public void addMoney(int amount) {
        if (amount <= 0) return;
        money = Math.max(0, money + amount);
        syncRender();
    }

    /**
     * Returns true without change for a non-positive amount. Returns false and leaves money
     * unchanged when funds are short.
     */
    public boolean removeMoney(int amount) {
        if (amount <= 0) return true;
        if (money < amount) return false;
        money -= amount;
        syncRender();
        return true;
    }

    /**
     * Minting runs before salaries, so money minted from the previous day is already available to
     * pay officials.
     */
    private void runDailyFinance(long day) {
        mintMoneyForPreviousDay(day);
        payOfficialSalary(day);
    }

    /**
     * Runs at most once per day number. The first ever call only records the day, and the counters
     * keep accumulating until the next day. Example: trade 200 and production 100 with rates 0.1
     * and 0.05 give floor(20 + 5) = 25, then the daily cap applies when it is above 0. The
     * counters reset even when minting is disabled.
     */
    private void mintMoneyForPreviousDay(long day) {
        if (lastMintDay == day) return;
        if (lastMintDay < 0) {
            lastMintDay = day;
            m_6596_();
            return;
        }
        int tradeValue = Math.max(todayRecordedTradeValue, scanTodayMerchantTradeValue());
        int productionValue = todayProductionValue;
        int minted = 0;
        if (AIConfig.TOWN_MONEY_MINTING_ENABLED) {
            minted = (int) Math.floor(tradeValue * AIConfig.TOWN_MONEY_MINT_TRADE_RATE
                    + productionValue * AIConfig.TOWN_MONEY_MINT_PRODUCTION_RATE);
            if (AIConfig.TOWN_MONEY_MINT_MAX_PER_DAY > 0) {
                minted = Math.min(minted, AIConfig.TOWN_MONEY_MINT_MAX_PER_DAY);
            }
            if (minted > 0) {
                money = safeAdd(money, minted);
            }
        }
        lastMintedMoney = Math.max(0, minted);
        lastMintTradeValue = tradeValue;
        lastMintProductionValue = productionValue;
        todayRecordedTradeValue = 0;
        todayProductionValue = 0;
        lastMintDay = day;
        syncRender();
    }

    /**
     * Sums the buy and sell values of every recorded merchant position, saturating each addition
     * at Integer.MAX_VALUE.
     */
    private int scanTodayMerchantTradeValue() {
        if (f_58857_ == null) return 0;
        int total = 0;
        for (BlockInfo info : getBlockInfosByType("merchant_block")) {
            BlockEntity blockEntity = f_58857_.m_7702_(info.getPos());
            if (blockEntity instanceof MerchantblockEntity merchant) {
                total = safeAdd(total, merchant.getTodayBuyValue().values().stream().mapToInt(Integer::intValue).sum());
                total = safeAdd(total, merchant.getTodaySellValue().values().stream().mapToInt(Integer::intValue).sum());
            }
        }
        return total;
    }

    /**
     * Takes the highest buy or sell price across town merchants and the configured default prices,
     * with a floor of 1. A merchant selling at 3 with a configured buy price of 5 gives 5, and an
     * unpriced item gives 1.
     */
    private int estimateProductionUnitValue(String itemId) {
        if (itemId == null || itemId.isBlank()) return 1;
        int best = 0;
        if (f_58857_ != null) {
            for (BlockInfo info : getBlockInfosByType("merchant_block")) {
                BlockEntity blockEntity = f_58857_.m_7702_(info.getPos());
                if (blockEntity instanceof MerchantblockEntity merchant) {
                    best = Math.max(best, merchant.getBuyPrices().getOrDefault(itemId, 0));
                    best = Math.max(best, merchant.getSellPrices().getOrDefault(itemId, 0));
                }
            }
        }
        best = Math.max(best, Config.defaultMerchantBuyPrices.getOrDefault(itemId, 0));
        best = Math.max(best, Config.defaultMerchantSellPrices.getOrDefault(itemId, 0));
        return Math.max(1, best);
    }

    /**
     * Saturating add. A non-positive amount returns current unchanged, and MAX_VALUE-5 plus 10
     * gives MAX_VALUE.
     */
    private static int safeAdd(int current, int amount) {
        if (amount <= 0) return current;
        long result = (long) current + amount;
        return result > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) result;
    }

    /**
     * Runs on the server only. With force-loading on, or with offline simulation disabled, finance
     * runs every tick. Otherwise it runs only while players are in the area. The day number is day
     * time divided by 24000, so 50000 gives day 2.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, TownblockEntity town) {
        if (level.f_46443_) return;
        town.refreshForceLoading(level);
        if (town.forceLoadEnabled) {
            town.refreshStrongLoadedTime(level);
            town.hadActivePlayers = true;
            town.runDailyFinance(level.m_46468_() / 24000L);
            return;
        }
        if (!AIConfig.TOWN_OFFLINE_SIMULATION_ENABLED) {
            town.refreshStrongLoadedTime(level);
            town.runDailyFinance(level.m_46468_() / 24000L);
            return;
        }

        // 区域内无玩家时暂停，玩家回来后补算离线期间
        boolean activePlayers = town.hasActivePlayers();
        // When players leave, the flag is dropped and the entity is marked changed once. The
        // strong-loaded times stay at the last active tick.
        if (!activePlayers) {
            if (town.hadActivePlayers) {
                town.hadActivePlayers = false;
                town.m_6596_();
            }
            return;
        }

        // The simulation runs before refreshStrongLoadedTime, so it still sees the times stored by
        // the last active tick.
        town.simulateOfflineGapIfNeeded(level);
        town.refreshStrongLoadedTime(level);
        town.hadActivePlayers = true;
        town.runDailyFinance(level.m_46468_() / 24000L);
    }

    /**
     * Reports true without any player check when force-loading is on, there is no level, the level
     * is a client level, offline simulation is disabled or no area is confirmed. Otherwise it
     * looks for a non-spectator player inside a box from minPos to maxPos+1, so edge blocks are
     * covered whole.
     */
    public boolean hasActivePlayers() {
        if (forceLoadEnabled) {
            return true;
        }
        if (f_58857_ == null || f_58857_.f_46443_
                || !AIConfig.TOWN_OFFLINE_SIMULATION_ENABLED
                || !areaSelected) {
            return true;
        }
        AABB area = new AABB(
                minPos.m_123341_(), minPos.m_123342_(), minPos.m_123343_(),
                maxPos.m_123341_() + 1.0, maxPos.m_123342_() + 1.0, maxPos.m_123343_() + 1.0
        );
        for (Player player : f_58857_.m_6907_()) {
            if (!player.m_5833_() && area.m_82390_(player.m_20182_())) {
                return true;
            }
        }
        return false;
    }

    private void simulateOfflineGapIfNeeded(Level level) {
        TownOfflineSimulation.run(this, level);
    }

    private void refreshStrongLoadedTime(Level level) {
        lastStrongLoadedGameTime = level.m_46467_();
        lastStrongLoadedDayTime = level.m_46468_();
    }

    /**
     * Marks the day paid even when nobody is paid. Officials are paid in binding order, and the
     * loop stops at the first wage the treasury cannot cover. With money 25 and wages 10, 20 and
     * 5, only the first is paid and the third gets nothing. Zero wages are skipped.
     */
    private void payOfficialSalary(long day) {
        if (lastSalaryDay == day) return;
        lastSalaryDay = day;

        boolean paid = false;
        for (SteveEntity official : getBoundSteves()) {
            int wage = getOfficialWage(official.m_20148_());
            if (wage <= 0) continue;
            if (money < wage) break;
            money -= wage;
            official.addMoney(wage);
            paid = true;
        }
        if (paid) {
            syncRender();
        } else {
            m_6596_();
        }
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Marks the entity changed, then sends a block update with flag 3, which is what makes the
     * client receive the update packet.
     */
    private void syncRender() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Copies the first bound UUID and name into the legacy fields used by save and load.
     */
    private void syncLegacyBoundFields() {
        boundEntityUUID = boundEntities.firstUuid();
        boundEntityName = boundEntities.firstName();
    }

    /**
     * Drops wages for UUIDs that are no longer bound.
     */
    private void pruneOfficialWages() {
        officialWages.keySet().removeIf(uuid -> !boundEntities.contains(uuid));
    }

    private static int clampOfficialWage(int wage) {
        return Math.max(0, Math.min(MAX_OFFICIAL_WAGE, wage));
    }

    /**
     * Returns the same instance that the menu was given.
     */
    public ContainerData getData() {
        return data;
    }
}
