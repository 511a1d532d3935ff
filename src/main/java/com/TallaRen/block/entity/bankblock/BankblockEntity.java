/*
 * Holds the state of a bank block: a box-shaped area set by per-axis ranges around the block, a
 * separate set of preview ranges, a money total, an optional town position, and a list of bound
 * entities with a capacity. The menu made by m_7208_ receives this entity and the `data` view,
 * which exposes the ranges, the area flag and the capacity as five integers and writes changes
 * back into the same fields. Binding and unbinding go through EntityBinder callbacks; only
 * onSuccess changes the binding list, refreshes the single-entity legacy fields and pushes the
 * change through syncRender. Loading and saving handle both the list format and the older
 * single-entity keys.
 */
package com.TallaRen.block.entity.bankblock;

import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.bankblock.BankblockMenu;
import com.TallaRen.utils.EntityBinder;
import com.TallaRen.utils.MultiEntityBinding;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BankblockEntity extends BlockEntity implements MenuProvider {

    /**
     * Half-extents of the area on each axis. confirmArea turns them into the minPos and maxPos
     * corners.
     */
    private int rangeX = 0;
    private int rangeY = 0;
    private int rangeZ = 0;
    /**
     * Preview ranges are saved and loaded on their own. Nothing in this class copies them into the
     * real ranges or the corners.
     */
    private int previewRangeX = 0;
    private int previewRangeY = 0;
    private int previewRangeZ = 0;
    private boolean areaSelected = false;
    private boolean previewing = false;

    /**
     * These legacy fields always mirror the first entry of boundEntities, through
     * syncLegacyBoundFields.
     */
    private UUID boundEntityUUID = null;
    private String boundEntityName = "None";
    private final MultiEntityBinding boundEntities = new MultiEntityBinding();

    private int money = 0;
    private BlockPos townPos = null;
    /**
     * The corners stay at BlockPos.f_121853_ until confirmArea runs, or when a loaded tag lacks
     * them.
     */
    private BlockPos minPos = BlockPos.f_121853_;
    private BlockPos maxPos = BlockPos.f_121853_;

    /**
     * Indices 0 to 4 map to rangeX, rangeY, rangeZ, areaSelected as 1 or 0, and the binding
     * capacity. Any other index reads as 0, and a write to it changes no field.
     */
    private final ContainerData data = new SimpleContainerData(5) {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> rangeX;
                case 1 -> rangeY;
                case 2 -> rangeZ;
                case 3 -> areaSelected ? 1 : 0;
                case 4 -> boundEntities.getCapacity();
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> rangeX = value;
                case 1 -> rangeY = value;
                case 2 -> rangeZ = value;
                // Only exactly 1 counts as true; any other value, such as 2, clears the flag.
                case 3 -> areaSelected = (value == 1);
                // After the capacity changes, the legacy fields are rebuilt so they match whatever
                // setCapacity leaves in the list.
                case 4 -> {
                    boundEntities.setCapacity(value);
                    syncLegacyBoundFields();
                }
            }
            // This runs for every index, including unknown ones. Unlike the public setters, it
            // calls no syncRender, so no block update is sent from here.
            m_6596_();
        }

        @Override
        public int m_6499_() {
            // Must match both the SimpleContainerData(5) size and the cases in the switches above.
            return 5;
        }
    };

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.tallaren.bank_block");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return new BankblockMenu(id, inventory, this, this.data);
    }

    public BankblockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.BANKBLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Returns silently when the entity or level is null or the list has no room. The binding is
     * recorded only in onSuccess, and if add returns false, nothing is changed or synced.
     */
    public void bindEntity(Entity entity) {
        if (entity == null || f_58857_ == null || !boundEntities.hasRoom()) return;

        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        binder.bindEntity(entity, new EntityBinder.BindCallback() {
            @Override
            public void onSuccess(UUID uuid, String name) {
                if (!boundEntities.add(uuid, name)) return;
                syncLegacyBoundFields();
                m_6596_();
                syncRender();
            }

            @Override
            public void onError(String message) {
                // Failures are only printed to standard output; the caller gets no result.
                System.out.println("Failed to bind bank entity: " + message);
            }
        });
    }

    /**
     * Removes whichever UUID firstUuid reports. Does nothing when there are no bindings.
     */
    public void unbindEntity() {
        if (f_58857_ == null || boundEntities.isEmpty()) return;
        unbindEntity(boundEntities.firstUuid());
    }

    public void unbindEntity(UUID unbindUuid) {
        // A UUID that is not in the list is ignored before EntityBinder is even created.
        if (f_58857_ == null || unbindUuid == null || !boundEntities.contains(unbindUuid)) return;

        EntityBinder binder = new EntityBinder(f_58857_, m_58899_());
        binder.unbindEntity(unbindUuid, new EntityBinder.UnbindCallback() {
            @Override
            public void onSuccess() {
                boundEntities.remove(unbindUuid);
                syncLegacyBoundFields();
                m_6596_();
                syncRender();
            }

            @Override
            public void onError(String message) {
                System.out.println("Failed to unbind bank entity: " + message);
            }
        });
    }

    /**
     * Example: a block at (10,64,10) with ranges 3, 2 and 3 gives minPos (7,62,7) and maxPos
     * (13,66,13), a box of 7 by 5 by 7 blocks.
     */
    public void confirmArea() {
        BlockPos blockPos = m_58899_();
        this.minPos = blockPos.m_7918_(-rangeX, -rangeY, -rangeZ);
        this.maxPos = blockPos.m_7918_(rangeX, rangeY, rangeZ);
        this.areaSelected = true;
        m_6596_();
        syncRender();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.rangeX = tag.m_128451_("RangeX");
        this.rangeY = tag.m_128451_("RangeY");
        this.rangeZ = tag.m_128451_("RangeZ");
        this.previewRangeX = tag.m_128451_("PreviewRangeX");
        this.previewRangeY = tag.m_128451_("PreviewRangeY");
        this.previewRangeZ = tag.m_128451_("PreviewRangeZ");
        this.areaSelected = tag.m_128471_("AreaSelected");
        this.previewing = tag.m_128471_("Previewing");
        // Money is clamped on load, so a stored value of -5 becomes 0.
        this.money = Math.max(0, tag.m_128451_("Money"));
        // Only the presence of MinPosX decides whether the stored corner is used; otherwise the
        // corner falls back to f_121853_.
        this.minPos = tag.m_128441_("MinPosX") ?
                new BlockPos(
                        tag.m_128451_("MinPosX"),
                        tag.m_128451_("MinPosY"),
                        tag.m_128451_("MinPosZ")
                ) : BlockPos.f_121853_;
        this.maxPos = tag.m_128441_("MaxPosX") ?
                new BlockPos(
                        tag.m_128451_("MaxPosX"),
                        tag.m_128451_("MaxPosY"),
                        tag.m_128451_("MaxPosZ")
                ) : BlockPos.f_121853_;
        if (tag.m_128403_("BoundEntity")) {
            this.boundEntityUUID = tag.m_128342_("BoundEntity");
        } else {
            this.boundEntityUUID = null;
        }
        // When no name is stored, the previous boundEntityName stays until syncLegacyBoundFields
        // overwrites it below.
        if (tag.m_128441_("BoundEntityName")) {
            this.boundEntityName = tag.m_128461_("BoundEntityName");
        }
        boundEntities.load(tag, "BoundEntities", "BindingCapacity");
        // Older saves only stored a single bound entity
        if (boundEntities.isEmpty() && boundEntityUUID != null) {
            boundEntities.addLoaded(boundEntityUUID, boundEntityName);
        }
        // Runs after the legacy fallback, so the single-entity fields always reflect the loaded
        // list.
        syncLegacyBoundFields();
        // Without TownX the town position becomes null, which matches save writing no Town keys
        // for a null townPos.
        if (tag.m_128441_("TownX")) {
            this.townPos = new BlockPos(
                    tag.m_128451_("TownX"),
                    tag.m_128451_("TownY"),
                    tag.m_128451_("TownZ")
            );
        } else {
            this.townPos = null;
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
        tag.m_128405_("Money", money);
        tag.m_128405_("MinPosX", minPos.m_123341_());
        tag.m_128405_("MinPosY", minPos.m_123342_());
        tag.m_128405_("MinPosZ", minPos.m_123343_());
        tag.m_128405_("MaxPosX", maxPos.m_123341_());
        tag.m_128405_("MaxPosY", maxPos.m_123342_());
        tag.m_128405_("MaxPosZ", maxPos.m_123343_());
        // Refreshes the fields before writing, so the legacy keys match the first entry in the
        // list. With an empty list, the BoundEntity key is removed.
        syncLegacyBoundFields();
        if (boundEntityUUID != null)
            tag.m_128362_("BoundEntity", boundEntityUUID);
        else
            tag.m_128473_("BoundEntity");
        // Writes "None" when the name is null.
        tag.m_128359_("BoundEntityName", boundEntityName == null ? "None" : boundEntityName);
        boundEntities.save(tag, "BoundEntities", "BindingCapacity");
        if (townPos != null) {
            tag.m_128405_("TownX", townPos.m_123341_());
            tag.m_128405_("TownY", townPos.m_123342_());
            tag.m_128405_("TownZ", townPos.m_123343_());
        }
    }

    public int getMoney() { return money; }
    /**
     * Clamped like load, so setMoney(-5) stores 0.
     */
    public void setMoney(int money) { this.money = Math.max(0, money); syncRender(); }
    public int getRealRangeX() { return rangeX; }
    public int getRealRangeY() { return rangeY; }
    public int getRealRangeZ() { return rangeZ; }
    /**
     * Each setter ends in syncRender, so the change is marked and, when a level exists, sent on.
     */
    public void setRangeX(int x) { this.rangeX = x; syncRender(); }
    public void setRangeY(int y) { this.rangeY = y; syncRender(); }
    public void setRangeZ(int z) { this.rangeZ = z; syncRender(); }
    public void setRealRange(int x, int y, int z) { this.rangeX = x; this.rangeY = y; this.rangeZ = z; syncRender(); }
    public int getPreviewRangeX() { return previewRangeX; }
    public int getPreviewRangeY() { return previewRangeY; }
    public int getPreviewRangeZ() { return previewRangeZ; }
    public void setPreviewRange(int x, int y, int z) { this.previewRangeX = x; this.previewRangeY = y; this.previewRangeZ = z; syncRender(); }
    public boolean isAreaSelected() { return areaSelected; }
    public void setAreaSelected(boolean selected) { this.areaSelected = selected; syncRender(); }
    public boolean isPreviewing() { return previewing; }
    public void setPreviewing(boolean previewing) { this.previewing = previewing; syncRender(); }
    public List<UUID> getBoundEntityUUIDs() { return boundEntities.uuids(); }
    public List<String> getBoundEntityNames() { return boundEntities.names(); }
    public List<SteveEntity> getBoundSteves() {
        // Searches within the render bounding box grown by m_82400_(256.0) and passes the current
        // level f_58857_.
        return boundEntities.getSteves(f_58857_, getRenderBoundingBox().m_82400_(256.0));
    }
    /**
     * Reads the name from the binding list, not from the legacy field.
     */
    public String getBoundEntityName() { return boundEntities.displayName(); }
    public int getBindingCapacity() { return boundEntities.getCapacity(); }
    public int getBoundEntityCount() { return boundEntities.size(); }
    public void setBindingCapacity(int capacity) { boundEntities.setCapacity(capacity); syncLegacyBoundFields(); syncRender(); }
    @Nullable
    public BlockPos getTownPos() { return townPos; }
    public void setTownPos(@Nullable BlockPos townPos) { this.townPos = townPos; syncRender(); }
    public ContainerData getData() { return this.data; }
    /**
     * The update tag is the tag built by m_187482_, and handleUpdateTag feeds it to the same load
     * method, so the client sees the same fields as a save.
     */
    @Override
    public CompoundTag m_5995_() { return this.m_187482_(); }
    @Override
    public void handleUpdateTag(CompoundTag tag) { this.m_142466_(tag); }
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    // Mirrors the first binding into the single-entity fields kept for older saves
    private void syncLegacyBoundFields() {
        boundEntityUUID = boundEntities.firstUuid();
        boundEntityName = boundEntities.firstName();
    }

    /**
     * Always calls m_6596_. The level call, with the same state as old and new and flag 3, is
     * skipped while f_58857_ is null.
     */
    private void syncRender() {
        this.m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }
}
