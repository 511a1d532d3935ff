/*
 * Menu for the bank block that holds the block entity and a five-value data object, adds no item
 * slots, and exposes the range and selection flag from that data. The buffer constructor resolves
 * the block entity from a position read out of the network buffer, then delegates to the main
 * constructor.
 */
package com.TallaRen.gui.bankblock;

import com.TallaRen.block.entity.bankblock.BankblockEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;

public class BankblockMenu extends AbstractContainerMenu {
    private final BankblockEntity blockEntity;
    private final ContainerData data;

    public BankblockMenu(int id, Inventory inventory, BankblockEntity entity, ContainerData data) {
        super(ModMenuTypes.BANKBLOCK_MENU.get(), id);
        this.blockEntity = entity;
        this.data = data;
        // The count 5 matches SimpleContainerData(5) in the buffer constructor; the getters below
        // read indices 0 to 3.
        this.m_38886_(data, 5);
        this.m_38884_(this.data);
    }

    /**
     * Starts from a fresh data object whose five values are zero, so until they change the getters
     * report a 0, 0, 0 range and no selected area.
     */
    public BankblockMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, getBlockEntity(inventory, buffer), new SimpleContainerData(5));
    }

    private static BankblockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        if (buffer == null) {
            throw new IllegalStateException("FriendlyByteBuf is null");
        }

        // Reads one block position from the buffer and looks it up in the player's level; an empty
        // position gives null, which fails the check below and appears in the exception message.
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof BankblockEntity) {
            return (BankblockEntity) blockEntity;
        }
        throw new IllegalStateException("Block entity is not BankblockEntity: " + blockEntity);
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        // Returns the empty stack for every index, as neither constructor adds any slots.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // True only while a level holds this exact instance at its position, so a replaced block
        // entity fails the identity test, and while the player's m_20275_ value to the block
        // centre is at most 64.0.
        return blockEntity != null &&
                blockEntity.m_58904_() != null &&
                blockEntity.m_58904_().m_7702_(blockEntity.m_58899_()) == blockEntity &&
                player.m_20275_(
                        blockEntity.m_58899_().m_123341_() + 0.5,
                        blockEntity.m_58899_().m_123342_() + 0.5,
                        blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    public BankblockEntity getBlockEntity() {
        return blockEntity;
    }

    public int getRangeX() {
        return this.data.m_6413_(0);
    }

    public int getRangeY() {
        return this.data.m_6413_(1);
    }

    public int getRangeZ() {
        return this.data.m_6413_(2);
    }

    public boolean isAreaSelected() {
        return this.data.m_6413_(3) == 1;
    }
}
