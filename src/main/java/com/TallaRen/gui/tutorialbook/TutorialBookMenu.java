/*
 * Container menu for the tutorial book, with no slots added. Both constructors register it under
 * ModMenuTypes.TUTORIAL_BOOK_MENU, and the buffer constructor ignores its data. Quick-move always
 * returns an empty stack, and m_6875_ always returns true.
 */
package com.TallaRen.gui.tutorialbook;

import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class TutorialBookMenu extends AbstractContainerMenu {
    public TutorialBookMenu(int id, Inventory inventory) {
        super(ModMenuTypes.TUTORIAL_BOOK_MENU.get(), id);
    }

    public TutorialBookMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        this(id, inventory);
    }

    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(@NotNull Player player) {
        return true;
    }
}
