/*
 * Carries a town block position and a return flag from client to server, where it opens the town
 * currency menu for the sender. encode writes the position and then the boolean, and decode reads
 * them in the same order, so the two must change together. handle runs the work on the server
 * thread and checks that the sender is near the block. It then looks up a TownblockEntity there
 * and opens a TownCurrencyMenu through NetworkHooks, sending the same two values as extra menu
 * data.
 */
package com.TallaRen.network.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.gui.townblock.TownCurrencyMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class TownOpenCurrencyMenuPacket {
    private final BlockPos pos;
    /**
     * Handed to TownCurrencyMenu and repeated in the menu data; the one-argument constructor sets
     * it to false.
     */
    private final boolean returnToManagement;

    public TownOpenCurrencyMenuPacket(BlockPos pos) {
        this(pos, false);
    }

    public TownOpenCurrencyMenuPacket(BlockPos pos, boolean returnToManagement) {
        this.pos = pos;
        this.returnToManagement = returnToManagement;
    }

    public static void encode(TownOpenCurrencyMenuPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeBoolean(msg.returnToManagement);
    }

    public static TownOpenCurrencyMenuPacket decode(FriendlyByteBuf buf) {
        return new TownOpenCurrencyMenuPacket(buf.m_130135_(), buf.readBoolean());
    }

    public static void handle(TownOpenCurrencyMenuPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet with no sender, or from a player whose distance to the block centre fails
            // the near check, is dropped without any reply.
            if (player == null || !near(player, msg.pos)) {
                return;
            }

            BlockEntity be = player.m_9236_().m_7702_(msg.pos);
            // If the position holds any other block entity, or none, no menu opens.
            if (be instanceof TownblockEntity town) {
                NetworkHooks.openScreen(player, new MenuProvider() {
                    @Override
                    public Component m_5446_() {
                        return Component.m_237115_("gui.tallaren.townblock.currency_title");
                    }

                    @Nullable
                    @Override
                    public AbstractContainerMenu m_7208_(
                            int id,
                            Inventory inventory,
                            Player player
                    ) {
                        return new TownCurrencyMenu(id, inventory, town, town.getData(), msg.returnToManagement);
                    }
                }, buf -> {
                    buf.m_130064_(msg.pos);
                    buf.writeBoolean(msg.returnToManagement);
                });
            }
        });
        // The packet is marked handled as soon as the work is queued, before that work has run.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Measures from the block centre, which is why 0.5 is added on each axis: a block at 10, 64,
     * -3 is measured at 10.5, 64.5, -2.5, and the result must be 64 or less.
     */
    private static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.5D,
                pos.m_123343_() + 0.5D
        ) <= 64.0D;
    }
}
