// Stand-in for Minecraft 1.20.1's SimpleContainer: only the members TallaRen uses.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { // getContainerSize
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) { // getItem
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) { // setItem
        items[slot] = stack;
        // Caps at the stack's own maximum; the game caps at the container's limit.
        if (!stack.m_41619_() && stack.m_41613_() > stack.m_41741_()) {
            stack.m_41764_(stack.m_41741_());
        }
        m_6596_();
    }

    /** Called after every change; the game's listeners are not modelled, subclasses hook in here. */
    @Override
    public void m_6596_() { // setChanged
    }

    @Override
    public void m_6211_() { // clearContent
        Arrays.fill(items, ItemStack.f_41583_);
        m_6596_();
    }
}
