/*
 * Carries a force-load switch and a range in chunks for a town block from client to server. encode
 * and decode handle the position, then the boolean, then the int, in that order. handle runs on
 * the server thread and ignores the request when there is no sender or the sender's distance to
 * the block centre is above 64. Otherwise it hands both values to setForceLoadSettings on the
 * TownblockEntity there and then issues a block update at its position.
 */
package com.TallaRen.network.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class TownSaveForceLoadPacket {
    private final BlockPos pos;
    private final boolean enabled;
    private final int rangeChunks;

    public TownSaveForceLoadPacket(BlockPos pos, boolean enabled, int rangeChunks) {
        this.pos = pos;
        this.enabled = enabled;
        this.rangeChunks = rangeChunks;
    }

    public static void encode(TownSaveForceLoadPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeBoolean(msg.enabled);
        buf.writeInt(msg.rangeChunks);
    }

    public static TownSaveForceLoadPacket decode(FriendlyByteBuf buf) {
        return new TownSaveForceLoadPacket(buf.m_130135_(), buf.readBoolean(), buf.readInt());
    }

    public static void handle(TownSaveForceLoadPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64) return;

            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.pos);
            if (blockEntity instanceof TownblockEntity town) {
                // Both values arrive exactly as decoded, because this handler does no range check
                // of its own.
                town.setForceLoadSettings(msg.enabled, msg.rangeChunks);
                player.m_9236_().m_7260_(town.m_58899_(), town.m_58900_(), town.m_58900_(), 3);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
