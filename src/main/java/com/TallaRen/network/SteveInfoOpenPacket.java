package com.TallaRen.network;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.steveinfo.SteveInfoMenu;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

/**
 * Opens a Steve's info screen from a detail button, as the Steve info book does. The Steve is
 * found by UUID in the player's level; there is no distance check, since the lists show bound
 * Steves wherever they work.
 */
public class SteveInfoOpenPacket {
    private final UUID steveUuid;

    public SteveInfoOpenPacket(UUID steveUuid) {
        this.steveUuid = steveUuid;
    }

    public static void encode(SteveInfoOpenPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.steveUuid);
    }

    public static SteveInfoOpenPacket decode(FriendlyByteBuf buf) {
        return new SteveInfoOpenPacket(buf.m_130259_());
    }

    public static void handle(SteveInfoOpenPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A UUID lookup needs a ServerLevel. A sender in any other kind of level gets nothing.
            if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;

            // Only the sender's own level is searched, so a Steve in another dimension is not
            // found.
            Entity entity = level.m_8791_(msg.steveUuid);
            // An unloaded, removed or dead Steve opens nothing.
            if (!(entity instanceof SteveEntity steve) || steve.m_213877_() || !steve.m_6084_()) return;

            // The only extra data sent to the client is the Steve's entity id, written as a single
            // int. The server-side menu gets the entity itself.
            NetworkHooks.openScreen(player, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    return Component.m_237115_("item.tallaren.steve_info_book");
                }

                @Override
                public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player p) {
                    // This is the Steve looked up and checked above, captured by the anonymous
                    // provider.
                    return new SteveInfoMenu(containerId, playerInventory, steve);
                }
            }, (Consumer<FriendlyByteBuf>) buf -> buf.writeInt(steve.m_19879_()));
        });
        ctx.get().setPacketHandled(true);
    }
}
