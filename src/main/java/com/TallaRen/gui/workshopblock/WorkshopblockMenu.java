package com.TallaRen.gui.workshopblock;

import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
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
 * Container menu for a workshop block; the ContainerData holds five int slots, of which slots 0 to
 * 3 are read here as range X, Y, Z and an area-selected flag. Menu slots 0 to 8 are the block's
 * input grid, slot 9 its output slot and slots 10 to 45 the player's inventory; only the process
 * screen shows them.
 */
public class WorkshopblockMenu extends AbstractContainerMenu {
    // Slot positions are shared with WorkshopProcessScreen, which draws the frames around them.
    public static final int INPUT_X = 30;
    /**
     * WorkshopProcessScreen derives its frame positions from these, so a change here moves both
     * slot and frame.
     */
    public static final int INPUT_Y = 32;
    public static final int OUTPUT_X = 134;
    public static final int OUTPUT_Y = 50;
    /**
     * Nine columns of 18 pixels from x=20 end at x=182, inside the 200-wide process screen.
     */
    public static final int INVENTORY_X = 20;
    public static final int INVENTORY_Y = 144;

    private static final int INPUT_SLOTS = 9;
    /**
     * Menu slots 0 to 9 are the nine input slots and the output slot; the player inventory starts
     * at index 10.
     */
    private static final int WORK_SLOTS = INPUT_SLOTS + 1;
    private static final int PLAYER_SLOTS = 36;

    private final WorkshopblockEntity blockEntity;
    private final ContainerData data;

    // Constructor for server-side (with block entity)
    public WorkshopblockMenu(int id, Inventory inv, WorkshopblockEntity entity, ContainerData data) {
        super(ModMenuTypes.WORKSHOPBLOCK_MENU.get(), id);
        this.blockEntity = entity;
        this.data = data;
        // Throws unless the data holds at least five slots, so the getters below can read indices
        // 0 to 3 without bounds errors.
        m_38886_(data, 5);

        // Initialize data slots
        m_38884_(this.data);

        // The slots work on the block's own containers, so what is laid in them stays in the block
        // and is what WorkshopSaveRecipePacket reads on the server.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // For example row 2, column 1 is input slot 7 at (48, 68).
                this.m_38897_(new Slot(entity.getInputContainer(), col + row * 3,
                        INPUT_X + col * 18, INPUT_Y + row * 18));
            }
        }
        // Added last of the work slots, so it is menu slot 9, which WorkshopProcessScreen reads as
        // the output.
        this.m_38897_(new Slot(entity.getOutputContainer(), 0, OUTPUT_X, OUTPUT_Y));
        // Added after the work slots, so the inventory takes indices 10 to 45 as the shift-click
        // ranges expect.
        addPlayerInventory(inv);
    }

    // Constructor for client-side (with FriendlyByteBuf)
    public WorkshopblockMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The client data starts at zero until the server syncs it; it needs five slots to pass
        // the size check.
        this(id, inv, getBlockEntity(inv, buf), new SimpleContainerData(5));
    }

    private static WorkshopblockEntity getBlockEntity(Inventory inv, FriendlyByteBuf buf) {
        if (buf == null) {
            throw new IllegalStateException("FriendlyByteBuf is null");
        }

        // The block position must be the first thing written to the open buffer; reading anything
        // else first would look up the wrong block.
        BlockPos pos = buf.m_130135_();
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof WorkshopblockEntity workshopBE) {
            return workshopBE;
        }
        // be is null when no block entity stands at the position.
        throw new IllegalStateException("Block entity is not WorkshopblockEntity: " + be);
    }

    private void addPlayerInventory(Inventory inv) {
        // Three main rows, then the hotbar 4 pixels below them.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 are the main grid, 0 to 8 the hotbar.
                this.m_38897_(new Slot(inv, col + row * 9 + 9, INVENTORY_X + col * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // 144 + 3 * 18 + 4 = 202, so the hotbar sits four pixels below the last main row.
            this.m_38897_(new Slot(inv, col, INVENTORY_X + col * 18, INVENTORY_Y + 3 * 18 + 4));
        }
    }

    /**
     * Shift-click moves a stack from the input grid or output slot into the player's inventory, or
     * from the inventory into the input grid. Returns the moved stack as it was, or empty when
     * nothing moved.
     */
    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player playerIn, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Indices 0 to 9 are the input grid and the output slot.
        if (index < WORK_SLOTS) {
            // The reverse flag fills the hotbar end of the inventory first.
            if (!this.m_38903_(stack, WORK_SLOTS, WORK_SLOTS + PLAYER_SLOTS, true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(stack, 0, INPUT_SLOTS, false)) {
            // The output slot is filled by hand only, so shift-click never sends a stack there.
            return ItemStack.f_41583_;
        }
        // Whatever is left stays in the slot; an emptied slot is cleared.
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        // A non-empty result tells the caller that something moved.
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

    public WorkshopblockEntity getBlockEntity() {
        return blockEntity;
    }

    public ContainerData getData() {
        return data;
    }

    // Getters for data slots
    public int getRangeX() {
        // Until the first sync arrives, the client copy reads 0 from every data slot.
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
