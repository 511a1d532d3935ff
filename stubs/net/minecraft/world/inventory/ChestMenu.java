// Stand-in for Minecraft 1.20.1's ChestMenu: the host's menu over a chest's or barrel's slots (the mod does not name it).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Slots 0..rows*9-1 are the container's, then the player's main inventory (27), then the hotbar (9). */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        // Unlike Minecraft's ChestMenu, this stub neither checks the container's size nor calls
        // startOpen on it.
        this.container = container;
        this.rows = rows;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 9; c++) m_38897_(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        }
        int offset = (rows - 4) * 18;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, 103 + r * 18 + offset));
        }
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inventory, c, 8 + c * 18, 161 + offset));
    }

    /** Host: the client's copy of a 27-slot container menu, built by MenuType.GENERIC_9x3. */
    public static ChestMenu threeRows(int containerId, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, new SimpleContainer(27), 3);
    }

    /** Shift-click: container slots go to the player's inventory (hotbar end first), the player's go into the container. */
    @Override
    public ItemStack m_7648_(Player player, int index) { // quickMoveStack
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int size = rows * 9;
        if (index < size ? !m_38903_(stack, size, f_38839_.size(), true) : !m_38903_(stack, 0, size, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.setChanged();
        return copy;
    }

    /** Open while the player stays within 8 blocks of the container's block. */
    @Override
    public boolean m_6875_(Player player) { // stillValid
        // Unlike Minecraft, this does not check that the block entity is still in its level.
        if (!(container instanceof BlockEntity be)) return true;
        return player.m_20275_(be.m_58899_().m_123341_() + 0.5, be.m_58899_().m_123342_() + 0.5, be.m_58899_().m_123343_() + 0.5) <= 64.0;
    }
}
