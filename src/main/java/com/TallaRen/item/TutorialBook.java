/*
 * Opens the tutorial book menu for the player on the server side when the item is used, and hands
 * the held stack back unchanged.
 */
package com.TallaRen.item;

import com.TallaRen.gui.tutorialbook.TutorialBookMenu;

import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * Opens the tutorial pages; the book is not used up.
 */
public class TutorialBook extends Item {
    /**
     * Only default properties are set, with no durability and no food values.
     */
    public TutorialBook() {
        super(new Properties());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The menu is opened only on the server; it reads nothing from the buffer.
        if (!level.f_46443_) {
            // The cast holds because this branch runs only on the server side, where the player
            // using the item is a ServerPlayer.
            NetworkHooks.openScreen((ServerPlayer) player, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    // The item's translation key also serves as the menu title.
                    return Component.m_237115_("item.tallaren.tutorial_book");
                }

                @Override
                public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
                    // Each opening builds a new menu, tied to the container id the server hands
                    // out.
                    return new TutorialBookMenu(containerId, playerInventory);
                }
            }, (Consumer<FriendlyByteBuf>) buf -> {});
        }

        // The stack goes back unchanged on client and server alike.
        return InteractionResultHolder.m_19090_(stack);
    }
}
