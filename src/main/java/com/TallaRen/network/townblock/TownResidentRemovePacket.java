/*
 * Asks the server to remove one resident, chosen by UUID, from the town at a block position.
 * encode writes the position before the UUID, and decode reads them back in that order. handle
 * runs on the server thread and drops the request when there is no sender or the sender's distance
 * to the block centre is above 64. Otherwise it passes the UUID to removeTownResident on the
 * TownblockEntity found there.
 */
package com.TallaRen.network.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class TownResidentRemovePacket {
    private final BlockPos townPos;
    private final UUID residentId;

    public TownResidentRemovePacket(BlockPos townPos, UUID residentId) {
        this.townPos = townPos;
        this.residentId = residentId;
    }

    public static void encode(TownResidentRemovePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.townPos);
        buf.m_130077_(msg.residentId);
    }

    public static TownResidentRemovePacket decode(FriendlyByteBuf buf) {
        return new TownResidentRemovePacket(buf.m_130135_(), buf.m_130259_());
    }

    public static void handle(TownResidentRemovePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || player.m_20275_(msg.townPos.m_123341_() + 0.5, msg.townPos.m_123342_() + 0.5, msg.townPos.m_123343_() + 0.5) > 64) return;

            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.townPos);
            // A position that holds no TownblockEntity is ignored, and the sender gets no reply.
            if (blockEntity instanceof TownblockEntity town) {
                town.removeTownResident(msg.residentId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
