/*
 * Gives the farmblock screen a menu backed by one FarmblockEntity and a five-entry ContainerData.
 * The first constructor takes both directly; the second reads a BlockPos from the buffer, resolves
 * it to the block entity and uses a fresh SimpleContainerData(5). The getters read entries 0 to 3
 * of that shared data as the three ranges and a selected flag. The validity check ties the menu's
 * lifetime to the block entity still being in place and the player staying near it.
 */
package com.TallaRen.gui.farmblock;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Container menu for the farmblock screen. Synchronizes farm range and
 * area selection data via a five-slot ContainerData array.
 */
public class FarmblockMenu extends AbstractContainerMenu {
    private final FarmblockEntity blockEntity;
    private final ContainerData data;

    public FarmblockMenu(int windowId, Inventory inv, FarmblockEntity blockEntity, ContainerData data) {
        super(ModMenuTypes.FARMBLOCK_MENU.get(), windowId);
        this.blockEntity = blockEntity;
        this.data = data;
        // Both calls get the same data object, and the count 5 matches the size of the
        // SimpleContainerData built by the buffer constructor.
        this.m_38886_(this.data, 5);
        this.m_38884_(this.data);
    }

    public FarmblockMenu(int windowId, Inventory inv, FriendlyByteBuf buf) {
        this(windowId, inv, getBlockEntity(inv, buf), new SimpleContainerData(5));
    }

    /**
     * Throws IllegalStateException when the buffer is null or the position holds anything other
     * than a FarmblockEntity, including nothing, so the menu is never built with a null or wrong
     * entity.
     */
    private static FarmblockEntity getBlockEntity(Inventory inv, FriendlyByteBuf buf) {
        if (buf != null) {
            BlockPos pos = buf.m_130135_();
            BlockEntity blockEntity = inv.f_35978_.m_9236_().m_7702_(pos);
            if (blockEntity instanceof FarmblockEntity farmBlockEntity) {
                return farmBlockEntity;
            } else {
                throw new IllegalStateException("Block entity is not FarmblockEntity: " + blockEntity);
            }
        } else {
            throw new IllegalStateException("FriendlyByteBuf is null");
        }
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        // No inventory to quick-move, but must be implemented as abstract
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // True only when the entity has a level, a lookup at its own position returns this same
        // instance, and the value measured from the block's centre (+0.5 on each axis) is at most
        // 64.0.
        return this.blockEntity != null && 
               this.blockEntity.m_58904_() != null &&
               this.blockEntity.m_58904_().m_7702_(this.blockEntity.m_58899_()) == this.blockEntity &&
               player.m_20275_(
                   this.blockEntity.m_58899_().m_123341_() + 0.5D,
                   this.blockEntity.m_58899_().m_123342_() + 0.5D,
                   this.blockEntity.m_58899_().m_123343_() + 0.5D
               ) <= 64.0D;
    }

    public FarmblockEntity getBlockEntity() {
        return this.blockEntity;
    }

    /**
     * Gets the container data
     */
    public ContainerData getData() {
        return this.data;
    }

    /**
     * Gets the X range
     */
    public int getRangeX() {
        return this.data.m_6413_(0);
    }

    /**
     * Gets the Y range
     */
    public int getRangeY() {
        return this.data.m_6413_(1);
    }

    /**
     * Gets the Z range
     */
    public int getRangeZ() {
        return this.data.m_6413_(2);
    }

    /**
     * Checks if the area is selected
     */
    public boolean isAreaSelected() {
        // Only a stored value of exactly 1 counts as selected; 0, 2 or -1 all return false.
        return this.data.m_6413_(3) == 1;
    }
}
