/*
 * Carries a client request to bind an entity to, or unbind it from, a Home, Farm or Merchant block
 * entity, and applies it on the server. The wire format is the position, a bind flag and, only
 * when binding, the entity UUID, and decode reads in the order encode writes. For a bind, handle
 * checks reach, builds the block entity's stored area box, and looks for the entity only among
 * those m_45933_ returns for that box, comparing UUIDs. Bind and unbind both end with m_6596_ and
 * m_7260_ on the chosen block entity.
 */
package com.TallaRen.network.merchantblock;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sync binding/unbinding of entity to Merchantblock from client to server.
 */
public class MerchantBindPacket {
    private final BlockPos pos;
    private final UUID entityUUID;
    /**
     * When false, entityUUID goes unsent and decodes as null.
     */
    private final boolean bind; // true: bind, false: unbind
    public MerchantBindPacket(BlockPos pos, UUID entityUUID, boolean bind) {
        this.pos = pos;
        this.entityUUID = entityUUID;
        this.bind = bind;
    }
    public static void encode(MerchantBindPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeBoolean(msg.bind);
        // Written only for a bind, so a null UUID on an unbind never reaches the buffer.
        if(msg.bind) buf.m_130077_(msg.entityUUID);
    }
    public static MerchantBindPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        boolean bind = buf.readBoolean();
        UUID uuid = null;
        if(bind) uuid = buf.m_130259_();
        return new MerchantBindPacket(pos, uuid, bind);
    }
    public static void handle(MerchantBindPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // All world access happens in the queued task.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if(player == null) return;
            Level level = player.m_9236_();
            // Requests whose m_20275_ from the block centre exceeds 64.0 are ignored, and the
            // block entity is left untouched.
            if(player.m_20275_(msg.pos.m_123341_() + 0.5D, msg.pos.m_123342_() + 0.5D, msg.pos.m_123343_() + 0.5D) > 64.0D) return;
            BlockEntity be = level.m_7702_(msg.pos);
            // Types are tested in the order Home, Farm, Merchant. There is no TownblockEntity
            // branch here, so a town block at pos gets no change.
            if(be instanceof HomeblockEntity home) {
                if(msg.bind) {
                    net.minecraft.world.entity.Entity found = null;
                    // Use home block's stored area range for search
                    int rangeX = home.getRealRangeX();
                    int rangeY = home.getRealRangeY();
                    int rangeZ = home.getRealRangeZ();
                    BlockPos pos = home.m_58899_();
                    // Spans pos minus range to pos plus range plus 1: with y = 64 and rangeY = 1,
                    // the box runs from 63.0 to 66.0, covering blocks 63 to 65.
                    net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                        pos.m_123341_() - rangeX, pos.m_123342_() - rangeY, pos.m_123343_() - rangeZ,
                        pos.m_123341_() + rangeX + 1, pos.m_123342_() + rangeY + 1, pos.m_123343_() + rangeZ + 1
                    );
                    // Only entities that m_45933_ returns for the area are candidates, so an
                    // entity with the right UUID outside the box is never bound; the first UUID
                    // match ends the search.
                    for(net.minecraft.world.entity.Entity entity : level.m_45933_(null, box)) {
                        if(entity.m_20148_().equals(msg.entityUUID)) {
                            found = entity;
                            break;
                        }
                    }
                    // With no match nothing is bound, but the block entity is still marked and
                    // updated.
                    if(found != null) home.bindEntity(found);
                } else {
                    home.unbindEntity();
                }
                home.m_6596_();
                level.m_7260_(home.m_58899_(), home.m_58900_(), home.m_58900_(), 3);
            } else if(be instanceof FarmblockEntity farm) {
                if(msg.bind) {
                    net.minecraft.world.entity.Entity found = null;
                    // Use farm block's stored area range for search
                    int rangeX = farm.getRealRangeX();
                    int rangeY = farm.getRealRangeY();
                    int rangeZ = farm.getRealRangeZ();
                    BlockPos pos = farm.m_58899_();
                    net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                        pos.m_123341_() - rangeX, pos.m_123342_() - rangeY, pos.m_123343_() - rangeZ,
                        pos.m_123341_() + rangeX + 1, pos.m_123342_() + rangeY + 1, pos.m_123343_() + rangeZ + 1
                    );
                    for(net.minecraft.world.entity.Entity entity : level.m_45933_(null, box)) {
                        if(entity.m_20148_().equals(msg.entityUUID)) {
                            found = entity;
                            break;
                        }
                    }
                    if(found != null) farm.bindEntity(found);
                } else {
                    farm.unbindEntity();
                }
                farm.m_6596_();
                level.m_7260_(farm.m_58899_(), farm.m_58900_(), farm.m_58900_(), 3);
            } else if(be instanceof MerchantblockEntity mb) {
                if(msg.bind) {
                    net.minecraft.world.entity.Entity found = null;
                    // Use merchant block's stored area range for search
                    int rangeX = mb.getRealRangeX();
                    int rangeY = mb.getRealRangeY();
                    int rangeZ = mb.getRealRangeZ();
                    BlockPos pos = mb.m_58899_();
                    net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                        pos.m_123341_() - rangeX, pos.m_123342_() - rangeY, pos.m_123343_() - rangeZ,
                        pos.m_123341_() + rangeX + 1, pos.m_123342_() + rangeY + 1, pos.m_123343_() + rangeZ + 1
                    );
                    for(net.minecraft.world.entity.Entity entity : level.m_45933_(null, box)) {
                        if(entity.m_20148_().equals(msg.entityUUID)) {
                            found = entity;
                            break;
                        }
                    }
                    if(found != null) mb.bindEntity(found);
                } else {
                    mb.unbindEntity();
                }
                mb.m_6596_();
                level.m_7260_(mb.m_58899_(), mb.m_58900_(), mb.m_58900_(), 3);
            }
        });
        // Set as soon as the work is queued, not after it runs.
        ctx.get().setPacketHandled(true);
    }
}
