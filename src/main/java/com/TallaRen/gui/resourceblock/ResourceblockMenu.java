package com.TallaRen.gui.resourceblock;

import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;

/**
 * Container menu for a resource block; the ContainerData holds five int slots, of which slots 0 to
 * 3 are read here as range X, Y, Z and an area-selected flag. Slot 0 holds the sample item of a new
 * production rule, and the player's inventory follows it.
 */
public class ResourceblockMenu extends AbstractContainerMenu {
    // Slot 0 is the sample slot; the player's inventory takes menu slots 1 to 36.
    private static final int SAMPLE_SLOTS = 1;
    private static final int PLAYER_SLOTS = 36;

    private final ResourceblockEntity blockEntity;
    private final ContainerData data;
    // The sample belongs to this menu, not to the block; removed gives it back to the player.
    private final SimpleContainer sampleContainer = new SimpleContainer(1);

    // Constructor for server-side (with block entity)
    public ResourceblockMenu(int id, Inventory inv, ResourceblockEntity entity, ContainerData data) {
        super(ModMenuTypes.RESOURCEBLOCK_MENU.get(), id);
        this.blockEntity = entity;
        this.data = data;
        // Throws unless the data holds at least five slots, so the getters below can read indices
        // 0 to 3 without bounds errors.
        m_38886_(data, 5);

        // Initialize data slots
        m_38884_(this.data);

        // ResourceRuleScreen draws the sample frame at (63, 22), so the slot sits one pixel inside.
        this.m_38897_(new Slot(sampleContainer, 0, 64, 23));
        // The player slots must be added after the sample slot, so the sample stays menu slot 0
        // and the inventory takes 1 to 36, as SAMPLE_SLOTS and PLAYER_SLOTS assume.
        addPlayerInventory(inv);
    }

    // Constructor for client-side (with FriendlyByteBuf)
    public ResourceblockMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The client starts with five zeroed data slots that the server sync fills in; getters
        // read 0 until then.
        this(id, inv, getBlockEntity(inv, buf), new SimpleContainerData(5));
    }

    private static ResourceblockEntity getBlockEntity(Inventory inv, FriendlyByteBuf buf) {
        if (buf == null) {
            throw new IllegalStateException("FriendlyByteBuf is null");
        }

        // The block position must be the first thing written to the open buffer; reading anything
        // else first would look up the wrong block.
        BlockPos pos = buf.m_130135_();
        // Looked up in the level of the inventory's owner, which on the client is the client
        // level.
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof ResourceblockEntity resourceBE) {
            return resourceBE;
        }
        // A missing block entity shows as "null" in the message.
        throw new IllegalStateException("Block entity is not ResourceblockEntity: " + be);
    }

    private void addPlayerInventory(Inventory inv) {
        // The rule screen is 220 wide and 250 high: the three main rows start at y=168 below its
        // buttons and the hotbar sits 4 pixels under them at y=226.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main grid, 0 to 8 the hotbar.
                this.m_38897_(new Slot(inv, col + row * 9 + 9, 30 + col * 18, 168 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // The hotbar comes last, so it takes menu slots 28 to 36.
            this.m_38897_(new Slot(inv, col, 30 + col * 18, 226));
        }
    }

    /**
     * Shift-click moves the sample back into the player's inventory, or a stack from the inventory
     * into the sample slot. Returns the moved stack as it was, or empty when nothing moved.
     */
    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player playerIn, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        // Copied before moving, because the move shrinks stack in place.
        ItemStack original = stack.m_41777_();
        if (index < SAMPLE_SLOTS) {
            // Reverse order fills from slot 36 down, so the hotbar is tried before the main grid.
            // The end index is exclusive.
            if (!this.m_38903_(stack, SAMPLE_SLOTS, SAMPLE_SLOTS + PLAYER_SLOTS, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(stack, 0, SAMPLE_SLOTS, false)) {
            return ItemStack.f_41583_;
        }
        // Whatever is left stays in the slot; an emptied slot is cleared.
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return original;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        // Still valid only while the block entity exists in its level at its own position and the
        // player is within 8 blocks (64 is the squared distance) of the block centre.
        return this.blockEntity != null &&
               this.blockEntity.m_58904_() != null &&
               this.blockEntity.m_58904_().m_7702_(this.blockEntity.m_58899_()) == this.blockEntity &&
               player.m_20275_(this.blockEntity.m_58899_().m_123341_() + 0.5,
                                   this.blockEntity.m_58899_().m_123342_() + 0.5,
                                   this.blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    /**
     * On closing, the server gives the sample back to the player; what does not fit in the
     * inventory is dropped at the player's feet.
     */
    @Override
    public void m_6877_(@NotNull Player player) {
        // super runs first, then the sample goes back to the player.
        super.m_6877_(player);
        this.m_150411_(player, sampleContainer);
    }

    public ResourceblockEntity getBlockEntity() {
        return blockEntity;
    }

    public ContainerData getData() {
        return data;
    }

    // Getters for data slots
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
        // Any value other than exactly 1 counts as not selected.
        return this.data.m_6413_(3) == 1;
    }
}
