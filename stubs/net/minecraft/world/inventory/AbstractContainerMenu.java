// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: only the members TallaRen uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_(); // slots
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    /** Host: the client-side copy of this (server) menu, set when a screen opens. */
    @Nullable
    private AbstractContainerMenu clientMenu;
    /** Host: what was last sent to the client (the game's remoteSlots, remoteDataSlots, remoteCarried). */
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private final List<int[]> remoteData = new ArrayList<>();
    private ItemStack remoteCarried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected static void m_38886_(ContainerData data, int count) { // checkContainerDataCount
        if (data.m_6499_() < count) {
            throw new IllegalArgumentException("Container data count " + data.m_6499_() + " is smaller than expected " + count);
        }
    }

    protected Slot m_38897_(Slot slot) { // addSlot
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) { // addDataSlots
        dataSlots.add(data);
    }

    public Slot m_38853_(int index) { // getSlot
        return f_38839_.get(index);
    }

    public abstract ItemStack m_7648_(Player player, int index); // quickMoveStack

    public abstract boolean m_6875_(Player player); // stillValid

    public void setCarried(ItemStack stack) {
        carried = stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }

    /** Sends this menu's state to its client copy now (the host also does it every tick). */
    public void m_38946_() { // broadcastChanges
        if (clientMenu != null) {
            copyTo(clientMenu, false);
        }
    }

    /**
     * Moves as much of stack as fits into slots start..end-1 (backwards if reverse): first onto
     * stacks of the same item and tag, then into empty slots. Returns whether anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) { // moveItemStackTo
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.m_7993_();
                if (target.m_41619_() || !ItemStack.m_150942_(stack, target)) {
                    continue;
                }
                int room = slot.getMaxStackSize(target) - target.m_41613_();
                if (room > 0) {
                    int amount = Math.min(room, stack.m_41613_());
                    target.m_41769_(amount);
                    stack.m_41774_(amount);
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        for (int n = 0; n < end - start && !stack.m_41619_(); n++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - n : start + n);
            if (!slot.m_6657_() && slot.m_5857_(stack)) {
                slot.m_5852_(stack.split(Math.min(stack.m_41613_(), slot.getMaxStackSize(stack))));
                moved = true;
                break;
            }
        }
        return moved;
    }

    /**
     * Host: a click on slot slotIndex. Shift moves the slot's stack through quickMoveStack; a plain
     * click picks the stack up, puts the carried stack down, tops it up, or swaps the two.
     */
    public void clicked(int slotIndex, boolean shift, Player player) {
        if (slotIndex < 0 || slotIndex >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotIndex);
        if (shift) {
            if (!slot.mayPickup(player)) {
                return;
            }
            int before = slot.m_7993_().m_41613_();
            ItemStack moved = m_7648_(player, slotIndex);
            // Repeat while the slot still holds the same item and the last move took some of it.
            while (!moved.m_41619_() && ItemStack.isSameItem(slot.m_7993_(), moved) && slot.m_7993_().m_41613_() < before) {
                before = slot.m_7993_().m_41613_();
                moved = m_7648_(player, slotIndex);
            }
            return;
        }
        ItemStack inSlot = slot.m_7993_();
        if (carried.m_41619_()) {
            if (!inSlot.m_41619_() && slot.mayPickup(player)) {
                setCarried(slot.remove(inSlot.m_41613_()));
            }
        } else if (inSlot.m_41619_()) {
            if (slot.m_5857_(carried)) {
                slot.m_5852_(carried.split(Math.min(carried.m_41613_(), slot.getMaxStackSize(carried))));
            }
        } else if (ItemStack.m_150942_(inSlot, carried)) {
            int amount = Math.min(carried.m_41613_(), slot.getMaxStackSize(inSlot) - inSlot.m_41613_());
            if (amount > 0 && slot.m_5857_(carried)) {
                inSlot.m_41769_(amount);
                carried.m_41774_(amount);
                slot.setChanged();
            }
        } else if (slot.m_5857_(carried) && slot.mayPickup(player) && carried.m_41613_() <= slot.getMaxStackSize(carried)) {
            slot.m_5852_(carried);
            carried = inSlot;
        }
        setCarried(carried);
    }

    /**
     * Host: a number key pressed over slot slotIndex (a swap click): the slot's stack and the
     * player's hotbar stack number hotbar change places, as far as the slot takes and gives them.
     */
    public void swap(int slotIndex, int hotbar, Player player) {
        if (slotIndex < 0 || slotIndex >= f_38839_.size() || hotbar < 0 || hotbar > 8) {
            return;
        }
        Slot slot = f_38839_.get(slotIndex);
        ItemStack inHotbar = player.m_150109_().m_8020_(hotbar);
        ItemStack inSlot = slot.m_7993_();
        // The game splits a hotbar stack too big for the slot instead of refusing, and calls
        // onTake for the taken stack.
        if ((!inSlot.m_41619_() && !slot.mayPickup(player)) || (!inHotbar.m_41619_() && !slot.m_5857_(inHotbar))
                || inHotbar.m_41613_() > slot.getMaxStackSize(inHotbar)) {
            return;
        }
        player.m_150109_().m_6836_(hotbar, inSlot);
        slot.m_5852_(inHotbar);
    }

    /** Closing the menu: the carried stack goes back to the player's inventory, or drops at their feet. */
    public void m_6877_(Player player) { // removed
        // The game does this only for a server player, and drops the whole stack when that player
        // is dead or disconnected.
        ItemStack stack = carried;
        carried = ItemStack.f_41583_;
        giveBack(player, stack);
    }

    /** Moves what a container of the menu's own holds back to the player (on the server side). */
    protected void m_150411_(Player player, Container container) { // clearContainer
        if (player.m_9236_().f_46443_) {
            return;
        }
        // The game drops every stack instead when the player is dead or has disconnected.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            container.m_6836_(i, ItemStack.f_41583_);
            giveBack(player, stack);
        }
    }

    /** Into the player's inventory (adding shrinks the stack by what fit); the rest drops at its feet. */
    private static void giveBack(Player player, ItemStack stack) {
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) {
            // The game drops the rest through player.drop, from eye level with motion, not at the
            // feet.
            player.m_9236_().m_7967_(new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), stack));
        }
    }

    /** Host: remembers the client menu built for this server menu when its screen opened. */
    public static void linkClient(AbstractContainerMenu server, AbstractContainerMenu client) {
        server.clientMenu = client;
        server.remoteSlots.clear();
        server.remoteData.clear();
        server.copyTo(client, true);
    }

    /**
     * Host, once a tick: closes the player's open menu if it is no longer valid, otherwise copies
     * its data slots, slot items and carried stack into the client menu.
     */
    public static void syncToClient(Player player) {
        AbstractContainerMenu server = player.f_36096_;
        if (server == null) {
            return;
        }
        if (!server.m_6875_(player)) {
            player.closeContainerOnServer();
            return;
        }
        server.m_38946_();
    }

    /**
     * As the game does, only what changed since it was last sent goes to the client (all of it when
     * the screen opens), so a change the client made to its own copy stays until the server's
     * value changes.
     */
    private void copyTo(AbstractContainerMenu client, boolean all) {
        for (int d = 0; d < Math.min(dataSlots.size(), client.dataSlots.size()); d++) {
            ContainerData from = dataSlots.get(d), to = client.dataSlots.get(d);
            if (remoteData.size() <= d) remoteData.add(new int[from.m_6499_()]);
            int[] sent = remoteData.get(d);
            for (int i = 0; i < Math.min(from.m_6499_(), to.m_6499_()); i++) {
                if (all || sent[i] != from.m_6413_(i)) {
                    sent[i] = from.m_6413_(i);
                    to.m_8050_(i, sent[i]);
                }
            }
        }
        for (int i = 0; i < Math.min(f_38839_.size(), client.f_38839_.size()); i++) {
            ItemStack from = f_38839_.get(i).m_7993_();
            if (remoteSlots.size() <= i) remoteSlots.add(ItemStack.f_41583_);
            if (all || !ItemStack.matches(from, remoteSlots.get(i))) {
                remoteSlots.set(i, from.m_41777_());
                client.f_38839_.get(i).m_5852_(from.m_41777_());
            }
        }
        if (all || !ItemStack.matches(carried, remoteCarried)) {
            remoteCarried = carried.m_41777_();
            client.carried = carried.m_41777_();
        }
    }
}
