/*
 * A book that, when used on the server, opens a SteveInfoMenu for the SteveEntity closest to the
 * player within 10 blocks. The entity's id is written into the open-screen data, so the client
 * side can find the same entity. If no such entity is close enough, the player gets a red chat
 * message instead. The tooltip adds one grey line.
 */
package com.TallaRen.item;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.steveinfo.SteveInfoMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class SteveInfoBook extends Item {
    public SteveInfoBook() {
        super(new Properties());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // On the client the book does nothing and the method ends in pass.
        if (!level.f_46443_) {
            SteveEntity steveEntity = findNearestSteveEntity(player, 10.0D);
            if (steveEntity != null) {
                // The cast to ServerPlayer holds because this branch runs only when the level is
                // not client-side.
                NetworkHooks.openScreen((ServerPlayer) player, new MenuProvider() {
                    @Override
                    public Component m_5446_() {
                        return Component.m_237115_("item.tallaren.steve_info_book");
                    }

                    @Override
                    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
                        return new SteveInfoMenu(containerId, playerInventory, steveEntity);
                    }
                }, buf -> buf.writeInt(steveEntity.m_19879_()));
                return InteractionResultHolder.m_19090_(stack);
            } else {
                player.m_213846_(Component.m_237115_("message.tallaren.steve_info_book.no_steve").m_130940_(ChatFormatting.RED));
            }
        }

        // Also reached when no SteveEntity was found, so a failed search returns pass.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.tallaren.steve_info_book").m_130940_(ChatFormatting.GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * Compares squared distances, starting from range squared (100 for a range of 10). The search
     * box is the player's bounding box grown by range on each side, so entities in its corners are
     * filtered out here. For example, an offset of (8, 0, 8) gives 128, which is over 100 and is
     * rejected. The strict less-than means an entity exactly at range is excluded and, on a tie,
     * the first one found is kept.
     */
    private SteveEntity findNearestSteveEntity(Player player, double range) {
        SteveEntity nearestSteve = null;
        double nearestDistance = range * range;

        for (Entity entity : player.m_9236_().m_45976_(SteveEntity.class, player.m_20191_().m_82400_(range))) {
            double distance = player.m_20280_(entity);
            if (distance < nearestDistance) {
                nearestSteve = (SteveEntity) entity;
                nearestDistance = distance;
            }
        }

        return nearestSteve;
    }
}
