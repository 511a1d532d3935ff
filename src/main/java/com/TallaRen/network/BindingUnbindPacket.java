/*
 * Carries a block position and a Steve's UUID from client to server. On the server thread, the
 * handler drops the message unless the sender stands within reach, then asks whichever of six work
 * block entities is at that position to unbind the Steve. On the wire the position comes first,
 * followed by the UUID.
 */
package com.TallaRen.network;

import com.TallaRen.block.entity.bankblock.BankblockEntity;
import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Unbinds one Steve from a block, from the binding management screens. The block entity ignores
 * a UUID it has not bound.
 */
public class BindingUnbindPacket {
    private final BlockPos pos;
    /**
     * The Steve to release, as named by the screen; this class does not check that it exists.
     */
    private final UUID entityUuid;

    public BindingUnbindPacket(BlockPos pos, UUID entityUuid) {
        this.pos = pos;
        this.entityUuid = entityUuid;
    }

    public static void encode(BindingUnbindPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_130077_(msg.entityUuid);
    }

    public static BindingUnbindPacket decode(FriendlyByteBuf buf) {
        // Must mirror encode, reading the position before the UUID.
        return new BindingUnbindPacket(buf.m_130135_(), buf.m_130259_());
    }

    public static void handle(BindingUnbindPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Queued so that block entity changes happen on the server thread rather than the network
        // thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // The player must be within 8 blocks of the block; 64 is the squared distance.
            if (player == null || player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64) return;

            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.pos);
            // The first type that matches gets the call, and a position holding another block
            // entity, or none, changes nothing.
            if (blockEntity instanceof HomeblockEntity home) {
                home.unbindEntity(msg.entityUuid);
            } else if (blockEntity instanceof FarmblockEntity farm) {
                farm.unbindEntity(msg.entityUuid);
            } else if (blockEntity instanceof WorkshopblockEntity workshop) {
                workshop.unbindEntity(msg.entityUuid);
            } else if (blockEntity instanceof ResourceblockEntity resource) {
                resource.unbindEntity(msg.entityUuid);
            } else if (blockEntity instanceof TownblockEntity town) {
                town.unbindEntity(msg.entityUuid);
            } else if (blockEntity instanceof BankblockEntity bank) {
                bank.unbindEntity(msg.entityUuid);
            }
        });
        // Set before the queued task runs, so a request dropped for distance still counts as
        // handled.
        ctx.get().setPacketHandled(true);
    }
}
