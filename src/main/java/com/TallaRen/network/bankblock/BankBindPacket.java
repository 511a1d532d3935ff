/*
 * Lets a client bind a SteveEntity to a bank block, or unbind it, with the server doing the
 * checks. The UUID is only sent when bind is true, so an unbind packet carries none and decodes it
 * as null. On bind, the server looks for the entity only inside the bank's current real range
 * around the block, and a UUID that matches nothing there leaves the binding unchanged. Unbind
 * calls unbindEntity without looking at any entity.
 */
package com.TallaRen.network.bankblock;

import com.TallaRen.block.entity.bankblock.BankblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

public class BankBindPacket {
    private final BlockPos pos;
    private final UUID entityUUID;
    private final boolean bind;

    public BankBindPacket(BlockPos pos, UUID entityUUID, boolean bind) {
        this.pos = pos;
        this.entityUUID = entityUUID;
        this.bind = bind;
    }

    public static void encode(BankBindPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        // The flag goes before the optional UUID because decode reads it first to learn whether a
        // UUID follows.
        buf.writeBoolean(msg.bind);
        if (msg.bind) {
            buf.m_130077_(msg.entityUUID);
        }
    }

    public static BankBindPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        boolean bind = buf.readBoolean();
        UUID uuid = bind ? buf.m_130259_() : null;
        return new BankBindPacket(pos, uuid, bind);
    }

    public static void handle(BankBindPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Squared distance to the block centre against 64.0, so the sender must be within 8
            // blocks, the same limit as the area packet.
            if (player == null || player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64.0) {
                return;
            }

            Level level = player.m_9236_();
            BlockEntity be = level.m_7702_(msg.pos);
            if (!(be instanceof BankblockEntity bank)) {
                return;
            }

            if (msg.bind) {
                Entity found = findEntityInArea(level, bank, msg.entityUUID);
                if (found != null) {
                    bank.bindEntity(found);
                }
            } else {
                bank.unbindEntity();
            }

            bank.m_6596_();
            level.m_7260_(bank.m_58899_(), bank.m_58900_(), bank.m_58900_(), 3);
        });
        ctx.get().setPacketHandled(true);
    }

    private static Entity findEntityInArea(Level level, BankblockEntity bank, UUID entityUUID) {
        if (entityUUID == null) return null;

        BlockPos pos = bank.m_58899_();
        // Each axis is at least 1, so a bank with a zero range still searches the blocks directly
        // around it.
        int rangeX = Math.max(1, bank.getRealRangeX());
        int rangeY = Math.max(1, bank.getRealRangeY());
        int rangeZ = Math.max(1, bank.getRealRangeZ());

        // The +1 on the upper corner makes the box cover whole blocks: a bank at x=10 with range 2
        // spans x 8 to 13, covering blocks 8 through 12.
        AABB searchBox = new AABB(
                pos.m_123341_() - rangeX, pos.m_123342_() - rangeY, pos.m_123343_() - rangeZ,
                pos.m_123341_() + rangeX + 1, pos.m_123342_() + rangeY + 1, pos.m_123343_() + rangeZ + 1
        );

        for (Entity entity : level.m_45933_(null, searchBox)) {
            // Only an entity with the matching UUID that is also a SteveEntity qualifies, and the
            // first such match is returned.
            if (entity.m_20148_().equals(entityUUID) && entity instanceof SteveEntity) {
                return entity;
            }
        }
        return null;
    }
}
