/*
 * Carries a block position and a requested binding capacity from client to server. On the server
 * thread, the handler checks that the sender is within reach, then passes the number to whichever
 * of six work block entities stands at that position. encode and decode must write and read the
 * same fields in the same order: the position first, then a four-byte int.
 */
package com.TallaRen.network;

import com.TallaRen.block.entity.bankblock.BankblockEntity;
import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sets how many Steves a block may bind, from the binding management screens. The block entity
 * clamps the value to 1..16 and never below the number already bound.
 */
public class BindingCapacityPacket {
    private final BlockPos pos;
    /**
     * Kept exactly as the client sent it, since no bounds are checked in this class.
     */
    private final int capacity;

    public BindingCapacityPacket(BlockPos pos, int capacity) {
        this.pos = pos;
        this.capacity = capacity;
    }

    public static void encode(BindingCapacityPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.capacity);
    }

    /**
     * Reads in encode's order; swapping the two reads would misparse every message.
     */
    public static BindingCapacityPacket decode(FriendlyByteBuf buf) {
        return new BindingCapacityPacket(buf.m_130135_(), buf.readInt());
    }

    public static void handle(BindingCapacityPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Distance is measured to the block's centre. A player exactly 8 blocks east gives 64
            // and passes, while one 9 blocks away gives 81 and is dropped.
            ServerPlayer player = ctx.get().getSender();
            // The player must be within 8 blocks of the block; 64 is the squared distance.
            if (player == null || player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64) return;

            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.pos);
            // Only the first matching type gets the call, so any other block entity, or none at
            // all, makes the message do nothing.
            if (blockEntity instanceof HomeblockEntity home) {
                home.setBindingCapacity(msg.capacity);
            } else if (blockEntity instanceof FarmblockEntity farm) {
                farm.setBindingCapacity(msg.capacity);
            } else if (blockEntity instanceof WorkshopblockEntity workshop) {
                workshop.setBindingCapacity(msg.capacity);
            } else if (blockEntity instanceof ResourceblockEntity resource) {
                resource.setBindingCapacity(msg.capacity);
            } else if (blockEntity instanceof TownblockEntity town) {
                town.setBindingCapacity(msg.capacity);
            } else if (blockEntity instanceof BankblockEntity bank) {
                bank.setBindingCapacity(msg.capacity);
            }
        });
        // Marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
