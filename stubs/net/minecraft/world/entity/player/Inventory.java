// Stand-in for Minecraft 1.20.1's Inventory: only the members TallaRen uses.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's items as one container: slots 0-35 main (0-8 the hotbar), 36-39 armor, 40 off hand.
 */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(INVENTORY_SIZE, ItemStack.f_41583_); // items
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_); // armor
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_); // offhand
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_; // selected
    public final Player f_35978_; // player
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack m_36056_() { // getSelected
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /**
     * Puts the stack in: first onto partial stacks of the same item (selected slot, off hand, then main
     * slots in order), then into empty main slots. The stack is shrunk by what went in; true if any did.
     */
    public boolean m_36054_(ItemStack stack) { // add
        // Instabuild is ignored here; the game empties a leftover stack for such a player and
        // returns true.
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        fillInto(f_35977_, stack);
        fillInto(SLOT_OFFHAND, stack);
        for (int i = 0; i < INVENTORY_SIZE && !stack.m_41619_(); i++) {
            fillInto(i, stack);
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.m_41741_());
                ItemStack put = stack.m_41777_();
                put.m_41764_(moved);
                f_35974_.set(i, put);
                stack.m_41774_(moved);
            }
        }
        if (stack.m_41613_() != before) m_6596_();
        return stack.m_41613_() < before;
    }

    private void fillInto(int slot, ItemStack stack) {
        ItemStack target = m_8020_(slot);
        if (stack.m_41619_() || target.m_41619_() || !ItemStack.m_150942_(target, stack)) return;
        int moved = Math.min(stack.m_41613_(), target.m_41741_() - target.m_41613_());
        if (moved > 0) {
            target.m_41769_(moved);
            stack.m_41774_(moved);
        }
    }

    @Override
    public int m_6643_() { // getContainerSize
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public ItemStack m_8020_(int slot) { // getItem
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) return slot >= 0 ? list.get(slot) : ItemStack.f_41583_;
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) { // setItem
        for (NonNullList<ItemStack> list : compartments) {
            if (slot < list.size()) {
                if (slot >= 0) list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public void m_6596_() { // setChanged
        timesChanged++;
    }

    @Override
    public void m_6211_() { // clearContent
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
        }
    }
}
