// Stand-in for Minecraft 1.20.1's Slot: only the members TallaRen uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    /** Position of this slot in its menu's slot list, set by addSlot. */
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack m_7993_() { // getItem
        return container.m_8020_(slot);
    }

    public boolean m_6657_() { // hasItem
        return !m_7993_().m_41619_();
    }

    public void m_5852_(ItemStack stack) { // set
        container.m_6836_(slot, stack);
        setChanged();
    }

    public boolean m_5857_(ItemStack stack) { // mayPlace
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    /**
     * Fixed at 64 here; Minecraft's Slot returns its container's getMaxStackSize.
     */
    public int getMaxStackSize() {
        return 64;
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.m_41741_());
    }

    /** Takes up to amount items out of the slot. */
    public ItemStack remove(int amount) {
        ItemStack stack = m_7993_();
        ItemStack taken = stack.split(amount);
        if (stack.m_41619_()) {
            container.m_6836_(slot, ItemStack.f_41583_);
        }
        setChanged();
        return taken;
    }

    public void setChanged() {
        container.m_6596_();
    }
}
