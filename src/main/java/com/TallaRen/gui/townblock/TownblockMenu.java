/*
 * Item-less container menu for a town block that shares four integers with the screens: three
 * range values and an area-selected flag. The server builds it with the real block entity and
 * data. The client constructor reads a block position from the buffer, looks up the
 * TownblockEntity in the player's level, and supplies an empty four-slot SimpleContainerData. In
 * both cases the data is checked for four entries and registered with the menu. Screens reach the
 * town through getBlockEntity and read the shared values through the index getters.
 */
package com.TallaRen.gui.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;

public class TownblockMenu extends AbstractContainerMenu {

    private final TownblockEntity blockEntity;
    private final ContainerData data;

    public TownblockMenu(int id, Inventory inventory, TownblockEntity blockEntity, ContainerData data) {
        super((MenuType<?>) ModMenuTypes.TOWNBLOCK_MENU.get(), id);
        this.blockEntity = blockEntity;
        this.data = data;
        // Requires the data to hold the four values the getters below read.
        m_38886_(data, 4);
        m_38884_(this.data);
    }

    public TownblockMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, getBlockEntity(inventory, buffer), new SimpleContainerData(4));
    }

    /**
     * Fails with IllegalStateException on a null buffer or when the position does not hold a
     * TownblockEntity, so no menu is built around the wrong block.
     */
    private static TownblockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        if (buffer == null) {
            throw new IllegalStateException("FriendlyByteBuf is null");
        }
        // The buffer's first value is read as the block position and looked up in the player's own
        // level.
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof TownblockEntity townblockEntity) {
            return townblockEntity;
        }
        throw new IllegalStateException("Block entity is not TownblockEntity: " + blockEntity);
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        return this.blockEntity != null
                && this.blockEntity.m_58904_() != null
                && this.blockEntity.m_58904_().m_7702_(this.blockEntity.m_58899_()) == this.blockEntity
                && player.m_20275_(
                this.blockEntity.m_58899_().m_123341_() + 0.5,
                this.blockEntity.m_58899_().m_123342_() + 0.5,
                this.blockEntity.m_58899_().m_123343_() + 0.5
        ) <= 64.0D;
    }

    public TownblockEntity getBlockEntity() {
        return blockEntity;
    }

    public ContainerData getData() {
        return data;
    }

    /**
     * Index 0 of the shared data; indices 1 and 2 hold the Y and Z ranges.
     */
    public int getRangeX() {
        return data.m_6413_(0);
    }

    public int getRangeY() {
        return data.m_6413_(1);
    }

    public int getRangeZ() {
        return data.m_6413_(2);
    }

    public boolean isAreaSelected() {
        // Index 3 acts as a flag, and only the value 1 counts as selected.
        return data.m_6413_(3) == 1;
    }
}
