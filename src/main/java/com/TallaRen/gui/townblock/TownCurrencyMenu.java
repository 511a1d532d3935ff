package com.TallaRen.gui.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Container for the town's currency rules: slot 0 holds the sample item a rule is made from, the
 * other 36 slots are the player's inventory. It also carries the town block entity, its four synced
 * values and whether Back returns to the management screen.
 */
public class TownCurrencyMenu extends AbstractContainerMenu {
    /**
     * Slot 0 is the sample slot; the player's inventory follows it in menu slots 1 to 36.
     */
    private static final int SAMPLE_SLOTS = 1;
    /**
     * Used as the width of the inventory range in shift-click, so it must match the 36 slots added
     * in addPlayerInventory.
     */
    private static final int PLAYER_SLOTS = 36;

    private final TownblockEntity blockEntity;
    private final ContainerData data;
    /**
     * The menu itself never reads this; the screen reads it through shouldReturnToManagement.
     */
    private final boolean returnToManagement;
    // The sample belongs to this menu, not to the block; removed gives it back to the player.
    private final SimpleContainer sampleContainer = new SimpleContainer(1);

    /**
     * Server-side constructor. The data must hold at least four values or the size check below
     * throws.
     */
    public TownCurrencyMenu(int id, Inventory inventory, TownblockEntity blockEntity, ContainerData data,
                            boolean returnToManagement) {
        super((MenuType<?>) ModMenuTypes.TOWN_CURRENCY_MENU.get(), id);
        this.blockEntity = blockEntity;
        this.data = data;
        this.returnToManagement = returnToManagement;
        // Same four values as TownblockMenu: range X, Y, Z and the area-selected flag.
        m_38886_(data, 4);
        // Registering the data here keeps its four values synced to the client copy of this menu.
        m_38884_(this.data);

        // The screen draws the sample frame at (19, 34), so the slot sits one pixel inside it.
        this.m_38897_(new Slot(sampleContainer, 0, 20, 35));
        // Added after the sample slot so the player inventory takes menu indices 1 to 36, which
        // the shift-click ranges assume.
        addPlayerInventory(inventory);
    }

    /**
     * Java evaluates arguments left to right, so getBlockEntity consumes the position before
     * readBoolean runs; swapping them would misread both.
     */
    public TownCurrencyMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // Client-side constructor. The packet writes the block position and then the boolean, so
        // they are read in that order.
        this(id, inventory, getBlockEntity(inventory, buffer), new SimpleContainerData(4), buffer.readBoolean());
    }

    /**
     * Throws instead of returning null, so the menu never opens without a town block entity at the
     * written position.
     */
    private static TownblockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        if (buffer == null) {
            throw new IllegalStateException("FriendlyByteBuf is null");
        }
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof TownblockEntity townblockEntity) {
            return townblockEntity;
        }
        // The message shows null when no block entity stands at that position.
        throw new IllegalStateException("Block entity is not TownblockEntity: " + blockEntity);
    }

    private void addPlayerInventory(Inventory inventory) {
        // The screen is 176 wide and 246 high; the three main rows start at y=164 below the rule
        // list and the hotbar sits 4 pixels under them at y=222.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main grid, 0 to 8 the hotbar.
                this.m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 164 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inventory, col, 8 + col * 18, 222));
        }
    }

    /**
     * Shift-click moves the sample back into the player's inventory, or a stack from the inventory
     * into the sample slot. Returns the moved stack as it was, or empty when nothing moved.
     */
    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Only menu slot 0 is below SAMPLE_SLOTS.
        if (index < SAMPLE_SLOTS) {
            // Back to the inventory, filling from the hotbar end like other containers.
            if (!this.m_38903_(stack, SAMPLE_SLOTS, SAMPLE_SLOTS + PLAYER_SLOTS, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(stack, 0, SAMPLE_SLOTS, false)) {
            return ItemStack.f_41583_;
        }
        // Whatever is left stays in the slot; an emptied slot is cleared.
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        // A non-empty result tells the caller that something moved.
        return original;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // Valid while the same block entity is still at its position and the player is within 8
        // blocks (squared distance 64) of the block centre.
        return this.blockEntity != null
                && this.blockEntity.m_58904_() != null
                && this.blockEntity.m_58904_().m_7702_(this.blockEntity.m_58899_()) == this.blockEntity
                && player.m_20275_(
                this.blockEntity.m_58899_().m_123341_() + 0.5,
                this.blockEntity.m_58899_().m_123342_() + 0.5,
                this.blockEntity.m_58899_().m_123343_() + 0.5
        ) <= 64.0D;
    }

    /**
     * On closing, the server gives the sample back to the player; what does not fit in the
     * inventory is dropped at the player's feet.
     */
    @Override
    public void m_6877_(@NotNull Player player) {
        super.m_6877_(player);
        // Only the sample container is emptied; the inventory slots already hold the player's own
        // items.
        this.m_150411_(player, sampleContainer);
    }

    public TownblockEntity getBlockEntity() {
        return blockEntity;
    }

    public ContainerData getData() {
        return data;
    }

    public boolean shouldReturnToManagement() {
        return returnToManagement;
    }
}
