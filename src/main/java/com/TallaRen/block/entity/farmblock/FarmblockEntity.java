/*
 * A block entity that holds a cuboid farm area centred on its own position, plus a separate
 * preview range, a town position and a set of bound entities, and stores all of it in its tag.
 * Range edits come in through the five-slot ContainerData shared with FarmblockMenu or through
 * setters. confirmArea turns the range into corner positions and scans the area with
 * FarmAreaScanner, keeping the blocks it finds. Binding and unbinding go through EntityBinder
 * callbacks, which update the MultiEntityBinding and then copy its first entry into two
 * single-entity fields. Most changes end with m_6596_, and syncRender also calls m_7260_ on the
 * level.
 */
package com.TallaRen.block.entity.farmblock;

import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.farmblock.FarmblockMenu;
import com.TallaRen.utils.EntityBinder;
import com.TallaRen.utils.FarmAreaScanner;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class FarmblockEntity extends BlockEntity implements MenuProvider {
    /**
     * The ranges are half-extents applied in both directions around the block, so a range of 2
     * covers 5 blocks on that axis.
     */
    private int rangeX = 0;
    private int rangeY = 0;
    private int rangeZ = 0;
    /**
     * The preview range is stored and saved on its own; nothing in this class derives corners or
     * scans from it.
     */
    private int previewRangeX = 0;
    private int previewRangeY = 0;
    private int previewRangeZ = 0;
    private boolean areaSelected = false;
    private boolean previewing = false;

    // 绑定的Steve实体 - 支持多个Steve
    private UUID boundEntityUUID = null; // 保留用于向后兼容
    private String boundEntityName = "None"; // 保留用于向后兼容
    /**
     * The binding set is the source of truth for bound entities; boundEntityUUID and
     * boundEntityName only mirror its first entry, refreshed by syncLegacyBoundFields.
     */
    private final com.TallaRen.utils.MultiEntityBinding boundEntities = new com.TallaRen.utils.MultiEntityBinding();

    // 城镇中心位置
    private BlockPos townPos = null;

    // Farm区域扫描结果
    private final java.util.List<FarmAreaScanner.FarmBlockInfo> farmBlockInfos = new java.util.ArrayList<>();
    
    // 区域坐标
    private BlockPos minPos = BlockPos.f_121853_;
    /**
     * The corners start at BlockPos.f_121853_ and change only in confirmArea or when read from a
     * tag; range setters and rescans leave them as they are.
     */
    private BlockPos maxPos = BlockPos.f_121853_;

    // ContainerData
    private final ContainerData data = new SimpleContainerData(5) {
        // Slot reads come from the live fields rather than from SimpleContainerData's own array:
        // 0-2 are the ranges, 3 is areaSelected as 1 or 0, and 4 is the binding capacity; any
        // other index reads 0.
        @Override
        public int m_6413_(int index) {
            switch (index) {
                case 0: return rangeX;
                case 1: return rangeY;
                case 2: return rangeZ;
                case 3: return areaSelected ? 1 : 0;
                case 4: return boundEntities.getCapacity();
                default: return 0;
            }
        }

        // Index 3 becomes true only for exactly 1, so a value of 2 clears it. Writing ranges here
        // neither rescans nor moves the corners, and m_6596_ runs even for unknown indices.
        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0: rangeX = value; break;
                case 1: rangeY = value; break;
                case 2: rangeZ = value; break;
                case 3: areaSelected = value == 1; break;
                case 4:
                    boundEntities.setCapacity(value);
                    syncLegacyBoundFields();
                    break;
            }
            m_6596_();
        }

        // This count has to match both the size passed to SimpleContainerData and the switch
        // indices 0-4.
        @Override
        public int m_6499_() {
            return 5;
        }
    };

    /**
     * 扫描农场区域内的方块
     */
    private void scanArea() {
        // Without a level, the previous scan results stay untouched.
        if (f_58857_ == null) return;
        
        // The scanner gets the block position and the current ranges, not minPos/maxPos, so a scan
        // reflects range edits even while the stored corners are stale.
        FarmAreaScanner scanner = new FarmAreaScanner(f_58857_, m_58899_(), rangeX, rangeY, rangeZ);
        FarmAreaScanner.ScanResult result = scanner.scan();

        // 存储扫描结果
        farmBlockInfos.clear();
        // Clearing first means each scan fully replaces the earlier results.
        farmBlockInfos.addAll(result.getFarmBlockInfos());
        
        // 标记BlockEntity为dirty
        m_6596_();
    }
    
    /**
     * 绑定Steve实体到当前的FarmblockEntity
     */
    public void bindEntity(net.minecraft.world.entity.Entity entity) {
        // A null entity or a missing level returns silently without calling the binder.
        if (entity == null || f_58857_ == null) return;
        
        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        
        // 使用统一的绑定逻辑
        binder.bindEntity(entity, new EntityBinder.BindCallback() {
            @Override
            public void onSuccess(java.util.UUID entityUUID, String entityName) {
                // If the binding set refuses the entry, the callback returns before the entity is
                // changed or anything is marked.
                if (!boundEntities.add(entityUUID, entityName)) return;
                syncLegacyBoundFields();
                
                // 设置Steve的职业和工作位置
                if (entity instanceof com.TallaRen.entity.custom.SteveEntity) {
                    com.TallaRen.entity.custom.SteveEntity steve = (com.TallaRen.entity.custom.SteveEntity) entity;
                    steve.setProfession("农民");
                    BlockPos farmPos = m_58899_();
                    // The work position is this block's own coordinates.
                    steve.setWorkPos(farmPos.m_123341_(), farmPos.m_123342_(), farmPos.m_123343_());
                }
                
                m_6596_(); // 标记为脏，确保数据保存
                syncRender(); // 同步渲染数据到客户端
            }

            @Override
            public void onError(String message) {
                // Failures are only printed; no binding state changes.
                System.out.println("Failed to bind entity: " + message);
            }
        });
    }

    /**
     * 解绑第一个已绑定的Steve实体。
     */
    public void unbindEntity() {
        // The no-argument form always targets the first entry of the binding set.
        if (f_58857_ == null || boundEntities.isEmpty()) return;
        unbindEntity(boundEntities.firstUuid());
    }

    /**
     * 解绑指定UUID的Steve实体
     */
    public void unbindEntity(java.util.UUID unbindUuid) {
        // A UUID that is not in the set returns early, so EntityBinder is never asked to unbind an
        // entity this block does not hold.
        if (f_58857_ == null || unbindUuid == null || !boundEntities.contains(unbindUuid)) return;
        
        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        
        // 使用统一的解绑逻辑
        binder.unbindEntity(unbindUuid, new EntityBinder.UnbindCallback() {
            @Override
            public void onSuccess() {
                // 找到实体并清除工作信息
                EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
                // The lookup may find nothing or a non-Steve entity; in that case only the binding
                // is dropped and no entity is changed.
                net.minecraft.world.entity.Entity entity = binder.findEntityByUUID(unbindUuid);
                if (entity instanceof com.TallaRen.entity.custom.SteveEntity steve) {
                    steve.setProfession("无");
                    steve.setWorkPos(0, -1, 0); // 重置工作位置
                }
                
                // The binding is removed whether or not the entity was found above.
                boundEntities.remove(unbindUuid);
                syncLegacyBoundFields();
                m_6596_(); // 标记为脏，确保数据保存
                syncRender(); // 同步渲染数据到客户端
            }

            @Override
            public void onError(String message) {
                System.out.println("Failed to unbind entity: " + message);
            }
        });
    }

    public FarmblockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FARMBLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.tallaren.farm_block");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        // Any exception while building the menu is printed and turned into a null result instead
        // of being thrown.
        try {
            return new FarmblockMenu(id, inventory, this, data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // Reads back the same keys that m_183515_ writes, so the two methods must keep their key
        // names in step.
        super.m_142466_(tag);
        rangeX = tag.m_128451_("RangeX");
        rangeY = tag.m_128451_("RangeY");
        rangeZ = tag.m_128451_("RangeZ");
        previewRangeX = tag.m_128451_("PreviewRangeX");
        previewRangeY = tag.m_128451_("PreviewRangeY");
        previewRangeZ = tag.m_128451_("PreviewRangeZ");
        areaSelected = tag.m_128471_("AreaSelected");
        previewing = tag.m_128471_("Previewing");
        
        // 加载区域坐标
        if (tag.m_128441_("MinPosX")) {
            minPos = new BlockPos(tag.m_128451_("MinPosX"), tag.m_128451_("MinPosY"), tag.m_128451_("MinPosZ"));
        } else {
            minPos = BlockPos.f_121853_;
        }
        if (tag.m_128441_("MaxPosX")) {
            maxPos = new BlockPos(tag.m_128451_("MaxPosX"), tag.m_128451_("MaxPosY"), tag.m_128451_("MaxPosZ"));
        } else {
            maxPos = BlockPos.f_121853_;
        }
        
        // 加载绑定的Steve
        if (tag.m_128403_("BoundEntity")) {
            boundEntityUUID = tag.m_128342_("BoundEntity");
        } else {
            boundEntityUUID = null;
        }
        if (tag.m_128441_("BoundEntityName")) {
            boundEntityName = tag.m_128461_("BoundEntityName");
        }
        boundEntities.load(tag, "BoundEntities", "BindingCapacity");
        // A tag with an empty binding list but a single BoundEntity UUID is moved into the set, so
        // data holding only the single field still loads a binding.
        if (boundEntities.isEmpty() && boundEntityUUID != null) {
            boundEntities.addLoaded(boundEntityUUID, boundEntityName);
        }
        // The mirrored fields are rebuilt from the set, so they follow the loaded set rather than
        // the raw tag values.
        syncLegacyBoundFields();
        
        // 加载城镇中心位置
        if (tag.m_128441_("TownX")) {
            townPos = new BlockPos(tag.m_128451_("TownX"), tag.m_128451_("TownY"), tag.m_128451_("TownZ"));
        } else {
            townPos = null;
        }
        
        // 加载Farm区域扫描结果
        farmBlockInfos.clear();
        net.minecraft.nbt.ListTag farmBlockList = tag.m_128437_("FarmBlocks", 10); // 10 = CompoundTag type
        for (int i = 0; i < farmBlockList.size(); i++) {
            net.minecraft.nbt.CompoundTag farmBlockTag = farmBlockList.m_128728_(i);
            BlockPos pos = new BlockPos(
                farmBlockTag.m_128451_("X"),
                farmBlockTag.m_128451_("Y"),
                farmBlockTag.m_128451_("Z")
            );
            String blockType = farmBlockTag.m_128461_("BlockType");
            String blockCategory = farmBlockTag.m_128461_("BlockCategory");
            farmBlockInfos.add(new FarmAreaScanner.FarmBlockInfo(pos, blockType, blockCategory));
        }
    }

    /**
     * Example: with the block at (10, 64, 10) and ranges (2, 1, 3), minPos is (8, 63, 7) and
     * maxPos is (12, 65, 13).
     */
    public void confirmArea() {
        BlockPos center = m_58899_();
        minPos = center.m_7918_(-rangeX, -rangeY, -rangeZ);
        maxPos = center.m_7918_(rangeX, rangeY, rangeZ);
        
        areaSelected = true;
        
        // 扫描farm区域内的方块
        scanArea();
        
        // 标记为脏，确保数据保存
        m_6596_();
        
        // 发送渲染数据更新到客户端
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }
    
    /**
     * 重新扫描farm区域内的方块。
     * 这可以手动调用以刷新扫描结果。
     */
    public void rescanArea() {
        // Rescanning uses the current ranges but does not recompute minPos or maxPos.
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
        
        // 保存区域坐标
        tag.m_128405_("MinPosX", minPos.m_123341_());
        tag.m_128405_("MinPosY", minPos.m_123342_());
        tag.m_128405_("MinPosZ", minPos.m_123343_());
        tag.m_128405_("MaxPosX", maxPos.m_123341_());
        tag.m_128405_("MaxPosY", maxPos.m_123342_());
        tag.m_128405_("MaxPosZ", maxPos.m_123343_());
        
        // The mirrored fields are refreshed before writing, so the single-entity keys match the
        // set's first entry.
        syncLegacyBoundFields();

        // 保存绑定的Steve
        if (boundEntityUUID != null) {
            tag.m_128362_("BoundEntity", boundEntityUUID);
        } else {
            // Removing the key keeps a UUID left in this tag from surviving after the last binding
            // is gone.
            tag.m_128473_("BoundEntity");
        }
        if (boundEntityName != null) {
            tag.m_128359_("BoundEntityName", boundEntityName);
        }
        boundEntities.save(tag, "BoundEntities", "BindingCapacity");
        
        // 保存城镇中心位置
        if (townPos != null) {
            tag.m_128405_("TownX", townPos.m_123341_());
            tag.m_128405_("TownY", townPos.m_123342_());
            tag.m_128405_("TownZ", townPos.m_123343_());
        }
        
        // 保存Farm区域扫描结果
        net.minecraft.nbt.ListTag farmBlockList = new net.minecraft.nbt.ListTag();
        for (FarmAreaScanner.FarmBlockInfo info : farmBlockInfos) {
            net.minecraft.nbt.CompoundTag farmBlockTag = new net.minecraft.nbt.CompoundTag();
            farmBlockTag.m_128405_("X", info.getPos().m_123341_());
            farmBlockTag.m_128405_("Y", info.getPos().m_123342_());
            farmBlockTag.m_128405_("Z", info.getPos().m_123343_());
            farmBlockTag.m_128359_("BlockType", info.getBlockType());
            farmBlockTag.m_128359_("BlockCategory", info.getBlockCategory());
            farmBlockList.add(farmBlockTag);
        }
        tag.m_128365_("FarmBlocks", farmBlockList);
    }

    // 持久化范围字段
    public int getRangeX() {
        return rangeX;
    }

    /**
     * Range setters only store the value and sync; they do not rescan or move the corners.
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

    public int getRealRangeX() { return rangeX; }
    public int getRealRangeY() { return rangeY; }
    public int getRealRangeZ() { return rangeZ; }
    
    /**
     * Sets all three real ranges with a single sync, which is the same fields the per-axis setters
     * and getRealRange getters use.
     */
    public void setRealRange(int x, int y, int z) {
        rangeX = x;
        rangeY = y;
        rangeZ = z;
        syncRender();
    }
    
    public int getPreviewRangeX() { return previewRangeX; }
    public int getPreviewRangeY() { return previewRangeY; }
    public int getPreviewRangeZ() { return previewRangeZ; }
    
    public void setPreviewRange(int x, int y, int z) {
        previewRangeX = x;
        previewRangeY = y;
        previewRangeZ = z;
        syncRender();
    }

    public boolean isAreaSelected() {
        return areaSelected;
    }

    /**
     * Passing true triggers a scan; passing false leaves the earlier scan results in place.
     */
    public void setAreaSelected(boolean areaSelected) {
        this.areaSelected = areaSelected;
        if (areaSelected) {
            scanArea(); // 当区域被选择时，扫描区域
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
    
    /**
     * 获取在Farm区域中扫描到的方块信息列表。
     *
     * @return 方块信息列表
     */
    public java.util.List<FarmAreaScanner.FarmBlockInfo> getFarmBlockInfos() {
        // Returns the live list, so changes made by a caller alter the stored results and are
        // saved with the block.
        return farmBlockInfos;
    }
    
    /**
     * 获取在Farm区域中扫描到的作物位置列表。
     *
     * @return 作物位置列表
     */
    public java.util.List<BlockPos> getCropPositions() {
        java.util.List<BlockPos> cropPositions = new java.util.ArrayList<>();
        for (FarmAreaScanner.FarmBlockInfo info : farmBlockInfos) {
            // Only entries whose category is exactly "crop" are kept, in scan order.
            if (info.getBlockCategory().equals("crop")) {
                cropPositions.add(info.getPos());
            }
        }
        return cropPositions;
    }
    
    /**
     * 获取作物到容器的映射。
     *
     * @return 空的作物到容器映射
     */
    public java.util.Map<net.minecraft.world.item.Item, BlockPos> getCropToContainerMap() {
        // Always returns a new, empty map; no mapping is built from the scan.
        return new java.util.HashMap<>();
    }
    
    /**
     * 获取城镇中心位置。
     *
     * @return 城镇中心位置
     */
    public BlockPos getTownPos() {
        return townPos;
    }
    
    /**
     * 设置城镇中心位置。
     *
     * @param townPos 城镇中心位置
     */
    public void setTownPos(BlockPos townPos) {
        this.townPos = townPos;
        m_6596_(); // 标记为脏，确保数据保存
        syncRender(); // 同步渲染数据到客户端
    }

    public Entity getBoundEntity() {
        // The lookup is given the level and a search box derived from getRenderBoundingBox()
        // through m_82400_(256); the same box is used by the other entity getters below.
        return boundEntities.getFirstEntity(f_58857_, getRenderBoundingBox().m_82400_(256));
    }

    public List<Entity> getBoundEntities() {
        return boundEntities.getEntities(f_58857_, getRenderBoundingBox().m_82400_(256));
    }

    public List<UUID> getBoundEntityUUIDs() {
        return boundEntities.uuids();
    }

    public List<String> getBoundEntityNames() {
        return boundEntities.names();
    }

    public List<SteveEntity> getBoundSteves() {
        return boundEntities.getSteves(f_58857_, getRenderBoundingBox().m_82400_(256));
    }

    public String getBoundEntityName() {
        // The display name comes from the binding set, not from the mirrored boundEntityName
        // field.
        return boundEntities.displayName();
    }

    public int getBindingCapacity() {
        return boundEntities.getCapacity();
    }

    public int getBoundEntityCount() {
        return boundEntities.size();
    }

    public void setBindingCapacity(int capacity) {
        // Does the same as writing slot 4 of the container data, but also calls syncRender.
        boundEntities.setCapacity(capacity);
        syncLegacyBoundFields();
        syncRender();
    }

    // 同步方法
    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Incoming update tags go through the full load path, so every saved field, including the
        // farm block list, is replaced.
        m_142466_(tag);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    // 帮助方法
    private void syncRender() {
        // Marks the entity and then, if a level is attached, calls m_7260_ with the unchanged
        // block state and flag 3.
        m_6596_();

        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    private void syncLegacyBoundFields() {
        boundEntityUUID = boundEntities.firstUuid();
        boundEntityName = boundEntities.firstName();
    }

    public ContainerData getData() {
        // Returns the same ContainerData instance that m_7208_ passes to FarmblockMenu.
        return data;
    }
}
