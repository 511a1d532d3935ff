// Stand-in for Forge 47's NetworkHooks: only the members TallaRen uses.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int nextContainerId;

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    /**
     * Opens provider's menu for player: the server menu becomes player.containerMenu, the client
     * menu is built by the menu type's factory from the bytes extraDataWriter wrote, and its
     * registered screen is shown.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != null) {
            player.closeContainerOnServer();
        }
        // Shared by all players here; the game counts per player.
        nextContainerId = nextContainerId % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(nextContainerId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        // Forge throws past 32600 bytes of extra data; no limit here.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buf);
        player.f_36096_ = menu;
        openClient(menu.getType(), menu, player, buf, provider.m_5446_());
    }

    private static <T extends AbstractContainerMenu> void openClient(MenuType<T> type, AbstractContainerMenu menu, ServerPlayer player,
                                                                  FriendlyByteBuf buf, Component title) {
        // The client menu reads the client's copies of block entities, as the game's client level holds.
        T clientMenu;
        net.minecraft.world.level.Level.clientView = true;
        try {
            clientMenu = type.create(menu.containerId, player.m_150109_(), buf);
        } finally {
            net.minecraft.world.level.Level.clientView = false;
        }
        MenuScreens.openFor(type, clientMenu, player.m_150109_(), title);
        AbstractContainerMenu.linkClient(menu, clientMenu);
    }
}
