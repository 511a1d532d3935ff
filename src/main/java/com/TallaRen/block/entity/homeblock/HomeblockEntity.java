/*
 * Keeps a box-shaped home area centred on this block, the beds and containers found inside it, and
 * a capped, ordered set of bound entities. Range values arrive through the setters or through the
 * five-slot ContainerData shared with HomeblockMenu, and confirmArea turns them into corner
 * positions and rescans the area with HomeAreaScanner. Binding and unbinding run through
 * EntityBinder callbacks, after which each bound SteveEntity is given this home and the bed
 * matching its index in the binding list. All state is written and read under fixed tag keys, and
 * the same full tag is sent to clients; the first binding is mirrored into single-entity legacy
 * fields before every save.
 */
package com.TallaRen.block.entity.homeblock;

import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.homeblock.HomeblockMenu;
import com.TallaRen.utils.BedInfo;
import com.TallaRen.utils.EntityBinder;
import com.TallaRen.utils.HomeAreaScanner;
import com.TallaRen.utils.MultiEntityBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class HomeblockEntity extends BlockEntity implements MenuProvider {
    /**
     * Half-extents of the home box around the block position: confirmArea offsets by minus and
     * plus each value, so rangeX = 5 spans from x-5 to x+5, 11 blocks wide.
     */
    private int rangeX = 0;
    private int rangeY = 0;
    private int rangeZ = 0;
    /**
     * Preview extents are stored, saved and synced on their own; confirmArea and scanArea never
     * read them.
     */
    private int previewRangeX = 0;
    private int previewRangeY = 0;
    private int previewRangeZ = 0;
    private boolean areaSelected = false;
    private boolean previewing = false;
    /**
     * Mirror of the first entry in boundEntities, rewritten by syncLegacyBoundFields and kept so
     * tags with only the single "BoundEntity" key still load.
     */
    private java.util.UUID boundEntityUUID = null;
    private String boundEntityName = "None";
    /**
     * Order matters here: an entity's index in this binding selects its bed in beds and
     * bedPositions.
     */
    private final MultiEntityBinding boundEntities = new MultiEntityBinding();
    private BlockPos bedPos = null;
    /**
     * Indexed in parallel with the binding list; after loading, beds can be shorter than
     * bedPositions, and getAssignedBedInfo then builds the missing entries from the world.
     */
    private final java.util.List<BlockPos> bedPositions = new java.util.ArrayList<>();
    private final java.util.List<BedInfo> beds = new java.util.ArrayList<>();
    private BlockPos townPos = null;
    private final java.util.List<BlockPos> containerPositions = new java.util.ArrayList<>();
    /**
     * Both corners stay at f_121853_ until confirmArea runs or a tag with MinPos/MaxPos keys is
     * loaded.
     */
    private BlockPos minPos = BlockPos.f_121853_;
    private BlockPos maxPos = BlockPos.f_121853_;

    // 数据同步字段
    private final ContainerData data = new SimpleContainerData(5) {
        // Slot layout: 0 to 2 are the ranges, 3 is the area flag as 1 or 0, 4 is the binding
        // capacity, and any other index reads 0. Values come live from the fields, not from the
        // backing array.
        @Override
        public int m_6413_(int index) {
            switch (index) {
                case 0:
                    return rangeX;
                case 1:
                    return rangeY;
                case 2:
                    return rangeZ;
                case 3:
                    return areaSelected ? 1 : 0;
                case 4:
                    return getBindingCapacity();
                default:
                    return 0;
            }
        }

        // Only a value of exactly 1 in slot 3 selects the area, so 2 reads as false. Slot 4
        // changes capacity and refreshes the legacy fields; unknown indexes change nothing but
        // still reach m_6596_.
        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0:
                    rangeX = value;
                    break;
                case 1:
                    rangeY = value;
                    break;
                case 2:
                    rangeZ = value;
                    break;
                case 3:
                    areaSelected = value == 1;
                    break;
                case 4:
                    boundEntities.setCapacity(value);
                    syncLegacyBoundFields();
                    break;
            }
            // 确保数据变化后标记为需要保存和同步
            m_6596_();
        }

        // The count must match the cases handled above and the size passed to SimpleContainerData.
        @Override
        public int m_6499_() {
            return 5;
        }
    };

    // 扫描区域内的床和容器
    private void scanArea() {
        // Without a level the previous scan results are left as they are.
        if (this.f_58857_ == null) return;

        // The scanner works from the current ranges around the block, not from minPos and maxPos,
        // and each result list replaces the old one rather than merging with it.
        HomeAreaScanner scanner = new HomeAreaScanner(f_58857_, m_58899_(), rangeX, rangeY, rangeZ);
        HomeAreaScanner.ScanResult result = scanner.scan();

        this.bedPos = result.getBedPos();
        this.bedPositions.clear();
        this.bedPositions.addAll(result.getBedPositions());
        this.beds.clear();
        this.beds.addAll(result.getBeds());
        this.containerPositions.clear();
        this.containerPositions.addAll(result.getContainerPositions());

        m_6596_();
    }

    public HomeblockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.HOMEBLOCK_ENTITY.get(), pos, blockState);
    }

    // 绑定实体
    public void bindEntity(Entity entity) {
        // Nothing happens for a null entity, a missing level or a full binding set. The room check
        // runs before binding, and the add inside the callback is checked again.
        if (entity != null && this.f_58857_ != null && boundEntities.hasRoom()) {
            // 使用绑定工具类进行绑定
            EntityBinder binder = new EntityBinder(this.f_58857_, this.m_58899_());
            binder.bindEntity(entity, new EntityBinder.BindCallback() {
                @Override
                public void onSuccess(java.util.UUID entityUUID, String entityName) {
                    // When add reports false, the entity and the block state are left untouched.
                    if (!boundEntities.add(entityUUID, entityName)) {
                        return;
                    }
                    // Legacy fields are refreshed first so the mirrored first binding already
                    // includes the new entity.
                    syncLegacyBoundFields();
                    if (entity instanceof SteveEntity steve) {
                        BlockPos homePos = m_58899_();
                        steve.setHomePos(homePos.m_123341_(), homePos.m_123342_(), homePos.m_123343_());
                        steve.setHomeBlockPos(homePos);
                        // The bed comes from the index the new UUID now holds in boundEntities.
                        steve.setBedInfo(getAssignedBedInfo(entityUUID));
                    }
                    // Reapplies home and bed to every bound SteveEntity found near the block, so
                    // all residents match the current binding order.
                    refreshResidentHomeData();
                    m_6596_();
                    syncRender();
                }

                @Override
                public void onError(String message) {
                    // Failures are only printed; no binding state changes.
                    System.out.println("Failed to bind entity: " + message);
                }
            });
        }
    }

    // 解绑第一个已绑定的实体
    public void unbindEntity() {
        // Removes the entry at the head of the binding list by passing its UUID to the overload.
        if (this.f_58857_ != null && !boundEntities.isEmpty()) {
            unbindEntity(boundEntities.firstUuid());
        }
    }

    public void unbindEntity(java.util.UUID unbindUuid) {
        // Only UUIDs already in the binding set are sent to EntityBinder.
        if (this.f_58857_ != null && unbindUuid != null && boundEntities.contains(unbindUuid)) {
            // 使用绑定工具类进行解绑
            EntityBinder binder = new EntityBinder(this.f_58857_, this.m_58899_());
            binder.unbindEntity(unbindUuid, new EntityBinder.UnbindCallback() {
                @Override
                public void onSuccess() {
                    // The entity is looked up only after a successful unbind. If none is found for
                    // the UUID, its home data is not cleared, but it is still removed from the
                    // list.
                    EntityBinder binder = new EntityBinder(HomeblockEntity.this.f_58857_, HomeblockEntity.this.m_58899_());
                    Entity entity = binder.findEntityByUUID(unbindUuid);
                    if (entity instanceof SteveEntity steve) {
                        // A home of (0, -1, 0), a null block position and a null bed together mark
                        // the entity as having no home.
                        steve.setHomePos(0, -1, 0);
                        steve.setHomeBlockPos(null);
                        steve.setBedInfo(null);
                    }
                    // Removal happens before refreshResidentHomeData, so the remaining residents
                    // get their beds from whatever indexes they hold afterwards.
                    boundEntities.remove(unbindUuid);
                    syncLegacyBoundFields();
                    refreshResidentHomeData();
                    m_6596_();
                    syncRender();
                }

                @Override
                public void onError(String message) {
                    System.out.println("Failed to unbind entity: " + message);
                }
            });
        }
    }

    // MenuProvider 接口实现
    @Override
    public Component m_5446_() {
        // Title shown on the menu screen, taken from this translation key.
        return Component.m_237115_("block.tallaren.home_block");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        // 调试信息
        System.out.println("[DEBUG] HomeblockEntity createMenu called");
        System.out.println("[DEBUG] ID: " + id);
        System.out.println("[DEBUG] Player: " + player.m_7755_());
        
        try {
            HomeblockMenu menu = new HomeblockMenu(id, inventory, this, this.data);
            System.out.println("[DEBUG] Menu created: " + menu);
            return menu;
        } catch (Exception e) {
            System.out.println("[DEBUG] Error creating menu: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Also runs on clients through handleUpdateTag, so each list below is cleared before it is
        // rebuilt, to avoid duplicates on repeated updates.
        super.m_142466_(tag);
        this.rangeX = tag.m_128451_("RangeX");
        this.rangeY = tag.m_128451_("RangeY");
        this.rangeZ = tag.m_128451_("RangeZ");
        this.previewRangeX = tag.m_128451_("PreviewRangeX");
        this.previewRangeY = tag.m_128451_("PreviewRangeY");
        this.previewRangeZ = tag.m_128451_("PreviewRangeZ");
        this.areaSelected = tag.m_128471_("AreaSelected");
        this.previewing = tag.m_128471_("Previewing");
        // The single legacy key is read first; with no key the UUID is cleared so a stale binding
        // cannot survive a reload.
        if (tag.m_128403_("BoundEntity")) {
            this.boundEntityUUID = tag.m_128342_("BoundEntity");
        } else {
            this.boundEntityUUID = null; // 未绑定实体时显式清空
        }
        if (tag.m_128441_("BoundEntityName")) {
            this.boundEntityName = tag.m_128461_("BoundEntityName");
        }
        // When the list form is empty but a legacy UUID exists, the binding is seeded from it,
        // keeping bindings from tags that only stored one entity.
        boundEntities.load(tag, "BoundEntities", "BindingCapacity");
        if (boundEntities.isEmpty() && boundEntityUUID != null) {
            boundEntities.addLoaded(boundEntityUUID, this.boundEntityName);
        }
        syncLegacyBoundFields();

        if (tag.m_128441_("BedX")) {
            this.bedPos = new BlockPos(tag.m_128451_("BedX"), tag.m_128451_("BedY"), tag.m_128451_("BedZ"));
        } else {
            this.bedPos = null;
        }

        this.bedPositions.clear();
        this.beds.clear();
        // 9 = 列表标签, 10 = 复合标签
        if (tag.m_128425_("BedInfos", 9)) {
            ListTag bedInfoList = tag.m_128437_("BedInfos", 10);
            for (int i = 0; i < bedInfoList.size(); i++) {
                BedInfo bed = BedInfo.load(bedInfoList.m_128728_(i));
                if (bed != null) {
                    this.beds.add(bed);
                    if (!this.bedPositions.contains(bed.headPos())) {
                        this.bedPositions.add(bed.headPos());
                    }
                }
            }
        }
        // Legacy positions are appended only when not already present. Example: BedInfos heads [A,
        // B] and Beds [A, C] give bedPositions [A, B, C] and two beds, so a third binding gets its
        // bed built from the world at C.
        if (tag.m_128425_("Beds", 9)) {
            ListTag bedList = tag.m_128437_("Beds", 10);
            for (int i = 0; i < bedList.size(); i++) {
                CompoundTag bedTag = bedList.m_128728_(i);
                BlockPos legacyBedPos = new BlockPos(bedTag.m_128451_("X"), bedTag.m_128451_("Y"), bedTag.m_128451_("Z"));
                if (!this.bedPositions.contains(legacyBedPos)) {
                    this.bedPositions.add(legacyBedPos);
                }
            }
        } else if (this.bedPos != null) {
            this.bedPositions.add(this.bedPos);
        }

        // Town, min and max positions are optional in the tag; a missing X key resets the field
        // rather than keeping the old value.
        if (tag.m_128441_("TownX")) {
            this.townPos = new BlockPos(tag.m_128451_("TownX"), tag.m_128451_("TownY"), tag.m_128451_("TownZ"));
        } else {
            this.townPos = null;
        }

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

        // Containers are rebuilt in stored order with no duplicate check.
        this.containerPositions.clear();
        ListTag containerList = tag.m_128437_("Containers", 10);
        for (int i = 0; i < containerList.size(); i++) {
            CompoundTag containerTag = containerList.m_128728_(i);
            this.containerPositions.add(new BlockPos(containerTag.m_128451_("X"), containerTag.m_128451_("Y"), containerTag.m_128451_("Z")));
        }
    }

    // 确定家的区域范围并扫描
    public void confirmArea() {
        BlockPos center = this.m_58899_();
        this.minPos = center.m_7918_(-rangeX, -rangeY, -rangeZ);
        this.maxPos = center.m_7918_(rangeX, rangeY, rangeZ);
        this.areaSelected = true;

        // 执行区域扫描
        this.scanArea();

        m_6596_();
        if (this.f_58857_ != null) {
            // Same save-and-notify step as syncRender, done inline after the scan.
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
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
        // Mirrors the first binding before writing, so the legacy keys always match the list.
        syncLegacyBoundFields();
        if (this.boundEntityUUID != null) {
            tag.m_128362_("BoundEntity", this.boundEntityUUID);
        } else {
            // The key is removed so no stale UUID remains in a reused tag.
            tag.m_128473_("BoundEntity");
        }
        if (this.boundEntityName != null) {
            tag.m_128359_("BoundEntityName", this.boundEntityName);
        }
        boundEntities.save(tag, "BoundEntities", "BindingCapacity");

        if (this.bedPos != null) {
            tag.m_128405_("BedX", this.bedPos.m_123341_());
            tag.m_128405_("BedY", this.bedPos.m_123342_());
            tag.m_128405_("BedZ", this.bedPos.m_123343_());
        }

        // Both the position list and the BedInfo list are written, matching what m_142466_ reads
        // back.
        ListTag bedList = new ListTag();
        for (BlockPos pos : this.bedPositions) {
            CompoundTag bedTag = new CompoundTag();
            bedTag.m_128405_("X", pos.m_123341_());
            bedTag.m_128405_("Y", pos.m_123342_());
            bedTag.m_128405_("Z", pos.m_123343_());
            bedList.add(bedTag);
        }
        tag.m_128365_("Beds", bedList);

        ListTag bedInfoList = new ListTag();
        for (BedInfo bed : this.beds) {
            bedInfoList.add(bed.save());
        }
        tag.m_128365_("BedInfos", bedInfoList);

        if (this.townPos != null) {
            tag.m_128405_("TownX", this.townPos.m_123341_());
            tag.m_128405_("TownY", this.townPos.m_123342_());
            tag.m_128405_("TownZ", this.townPos.m_123343_());
        }

        // The corners are always written, even while still at their default.
        tag.m_128405_("MinPosX", this.minPos.m_123341_());
        tag.m_128405_("MinPosY", this.minPos.m_123342_());
        tag.m_128405_("MinPosZ", this.minPos.m_123343_());
        tag.m_128405_("MaxPosX", this.maxPos.m_123341_());
        tag.m_128405_("MaxPosY", this.maxPos.m_123342_());
        tag.m_128405_("MaxPosZ", this.maxPos.m_123343_());

        ListTag containerList = new ListTag();
        for (BlockPos pos : this.containerPositions) {
            CompoundTag containerTag = new CompoundTag();
            containerTag.m_128405_("X", pos.m_123341_());
            containerTag.m_128405_("Y", pos.m_123342_());
            containerTag.m_128405_("Z", pos.m_123343_());
            containerList.add(containerTag);
        }
        tag.m_128365_("Containers", containerList);
    }

    // Getters and Setters
    public int getRangeX() {
        return rangeX;
    }

    /**
     * Range setters do not rescan; only confirmArea or setAreaSelected(true) refresh the beds and
     * containers.
     */
    public void setRangeX(int rangeX) {
        this.rangeX = rangeX;
        syncRender();
    }

    public int getRangeY() {
        return rangeY;
    }

    public void setRangeY(int rangeY) {
        this.rangeY = rangeY;
        syncRender();
    }

    public int getRangeZ() {
        return rangeZ;
    }

    public void setRangeZ(int rangeZ) {
        this.rangeZ = rangeZ;
        syncRender();
    }

    // 实际范围（不受预览影响）
    public int getRealRangeX() {
        return rangeX;
    }

    public int getRealRangeY() {
        return rangeY;
    }

    public int getRealRangeZ() {
        return rangeZ;
    }

    // 设置实际范围
    public void setRealRange(int x, int y, int z) {
        this.rangeX = x;
        this.rangeY = y;
        this.rangeZ = z;
        syncRender();
    }

    // 预览范围getters
    public int getPreviewRangeX() {
        return previewRangeX;
    }

    public int getPreviewRangeY() {
        return previewRangeY;
    }

    public int getPreviewRangeZ() {
        return previewRangeZ;
    }

    // 预览范围setters
    public void setPreviewRange(int x, int y, int z) {
        this.previewRangeX = x;
        this.previewRangeY = y;
        this.previewRangeZ = z;
        syncRender();
    }

    public boolean isAreaSelected() {
        return areaSelected;
    }

    /**
     * Selecting rescans with the current ranges but, unlike confirmArea, leaves minPos and maxPos
     * unchanged.
     */
    public void setAreaSelected(boolean areaSelected) {
        this.areaSelected = areaSelected;
        if (areaSelected) {
            this.scanArea(); // 区域选定时扫描
        }
        syncRender();
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
        syncRender();
    }

    // Getters for scanned positions
    public BlockPos getBedPos() {
        return bedPos;
    }

    /**
     * Returns the live list, so callers that change it change this entity's state.
     */
    public java.util.List<BlockPos> getBedPositions() {
        return bedPositions;
    }

    /**
     * The UUID at binding index i gets bedPositions[i]. With three bindings and two positions, the
     * third gets null, as does an unbound UUID.
     */
    public BlockPos getAssignedBedPos(java.util.UUID entityUUID) {
        int index = boundEntities.indexOf(entityUUID);
        if (index >= 0 && index < bedPositions.size()) {
            return bedPositions.get(index);
        }
        return null;
    }

    /**
     * Prefers a stored BedInfo at the same index and falls back to reading the world at the
     * assigned position.
     */
    public BedInfo getAssignedBedInfo(java.util.UUID entityUUID) {
        int index = boundEntities.indexOf(entityUUID);
        if (index < 0) {
            return null;
        }
        if (index < beds.size()) {
            return beds.get(index);
        }
        BlockPos assignedBed = getAssignedBedPos(entityUUID);
        return assignedBed != null ? BedInfo.fromLevel(this.f_58857_, assignedBed) : null;
    }

    public BlockPos getTownPos() {
        return townPos;
    }

    public void setTownPos(BlockPos townPos) {
        this.townPos = townPos;
        m_6596_();
        syncRender();
    }

    public java.util.List<BlockPos> getContainerPositions() {
        return containerPositions;
    }

    /**
     * Entity lookups search getRenderBoundingBox grown by 256.0, so bound entities farther away
     * are not returned.
     */
    public Entity getBoundEntity() {
        return boundEntities.getFirstEntity(this.f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    public java.util.List<Entity> getBoundEntities() {
        return boundEntities.getEntities(this.f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    /**
     * Names and UUIDs come from the stored binding and need no loaded entity.
     */
    public java.util.List<java.util.UUID> getBoundEntityUUIDs() {
        return boundEntities.uuids();
    }

    public java.util.List<String> getBoundEntityNames() {
        return boundEntities.names();
    }

    public java.util.List<SteveEntity> getBoundSteves() {
        return boundEntities.getSteves(this.f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }

    public String getBoundEntityName() {
        return boundEntities.displayName();
    }

    public int getBindingCapacity() {
        return boundEntities.getCapacity();
    }

    public int getBoundEntityCount() {
        return boundEntities.size();
    }

    /**
     * Legacy fields are refreshed because a capacity change may alter the bound set.
     */
    public void setBindingCapacity(int capacity) {
        this.boundEntities.setCapacity(capacity);
        syncLegacyBoundFields();
        syncRender();
    }

    // ========= 网络同步 =========

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full saved tag, and handleUpdateTag feeds it into m_142466_, so
        // the client rebuilds every field exactly as a world load would.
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
     * Marks the entity through m_6596_, then, when a level exists, sends a block update with the
     * unchanged state so clients receive the new data.
     */
    private void syncRender() {
        m_6596_();
        if (this.f_58857_ != null) {
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    private void syncLegacyBoundFields() {
        this.boundEntityUUID = boundEntities.firstUuid();
        this.boundEntityName = boundEntities.firstName();
    }

    /**
     * Only SteveEntity residents found by getBoundSteves are updated; others keep their previous
     * home data until they are found again.
     */
    private void refreshResidentHomeData() {
        BlockPos homePos = this.m_58899_();
        for (SteveEntity steve : getBoundSteves()) {
            steve.setHomePos(homePos.m_123341_(), homePos.m_123342_(), homePos.m_123343_());
            steve.setHomeBlockPos(homePos);
            steve.setBedInfo(this.getAssignedBedInfo(steve.m_20148_()));
        }
    }

    /**
     * Returns the same instance handed to every menu, so menus share these live values.
     */
    public ContainerData getData() {
        return data;
    }
}
