// Stand-in for Minecraft 1.20.1's Container: only the members TallaRen uses.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container extends Clearable {
    int m_6643_(); // getContainerSize

    ItemStack m_8020_(int slot); // getItem

    void m_6836_(int slot, ItemStack stack); // setItem

    void m_6596_(); // setChanged

    /** Host: takes up to count items out of a slot and returns them (empty when the slot is empty). */
    default ItemStack removeItem(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) {
            m_6836_(slot, ItemStack.f_41583_);
        } else {
            m_6596_();
        }
        return taken;
    }
}
