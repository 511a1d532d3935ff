/*
 * Sets the wage of one official, chosen by UUID, on the town at a block position. encode writes
 * the position, the UUID and then the wage, and decode reads them in that order. handle runs on
 * the server thread and drops the request when there is no sender or the sender's distance to the
 * block centre is above 64. Otherwise it passes the UUID and wage unchanged to setOfficialWage on
 * the TownblockEntity found there.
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

public class TownSetOfficialWagePacket {
    private final BlockPos pos;
    private final UUID employeeUuid;
    private final int wage;

    public TownSetOfficialWagePacket(BlockPos pos, UUID employeeUuid, int wage) {
        this.pos = pos;
        this.employeeUuid = employeeUuid;
        this.wage = wage;
    }

    public static void encode(TownSetOfficialWagePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_130077_(msg.employeeUuid);
        buf.writeInt(msg.wage);
    }

    public static TownSetOfficialWagePacket decode(FriendlyByteBuf buf) {
        return new TownSetOfficialWagePacket(buf.m_130135_(), buf.m_130259_(), buf.readInt());
    }

    public static void handle(TownSetOfficialWagePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64) return;

            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.pos);
            if (blockEntity instanceof TownblockEntity town) {
                // Unlike the policy and force-load packets, this handler issues no block update
                // after the call.
                town.setOfficialWage(msg.employeeUuid, msg.wage);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
