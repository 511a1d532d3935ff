/*
 * Sends two town policy overrides from client to server: a tax rate as a double and a maximum
 * number of offline simulation days as an int. The wire order is position, double, int, and decode
 * must read in that same order. handle runs on the server thread and applies the same sender and
 * distance check as the other town packets. It then sets both overrides on the TownblockEntity at
 * the position and issues a block update there.
 */
package com.TallaRen.network.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class TownSavePolicyPacket {
    private final BlockPos pos;
    private final double taxRateOverride;
    private final int offlineSimulationMaxDaysOverride;

    public TownSavePolicyPacket(BlockPos pos, double taxRateOverride, int offlineSimulationMaxDaysOverride) {
        this.pos = pos;
        this.taxRateOverride = taxRateOverride;
        this.offlineSimulationMaxDaysOverride = offlineSimulationMaxDaysOverride;
    }

    public static void encode(TownSavePolicyPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeDouble(msg.taxRateOverride);
        buf.writeInt(msg.offlineSimulationMaxDaysOverride);
    }

    public static TownSavePolicyPacket decode(FriendlyByteBuf buf) {
        return new TownSavePolicyPacket(buf.m_130135_(), buf.readDouble(), buf.readInt());
    }

    public static void handle(TownSavePolicyPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64) return;

            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.pos);
            if (blockEntity instanceof TownblockEntity town) {
                town.setTaxRateOverride(msg.taxRateOverride);
                town.setOfflineSimulationMaxDaysOverride(msg.offlineSimulationMaxDaysOverride);
                // This runs after both setters, so one update covers both changes; the old and new
                // state passed are the same block state.
                player.m_9236_().m_7260_(town.m_58899_(), town.m_58900_(), town.m_58900_(), 3);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
