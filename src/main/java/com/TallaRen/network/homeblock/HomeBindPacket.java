/*
 * Carries a client request to bind an entity to, or unbind it from, the block entity at a
 * position, and applies it on the server. encode writes the position, the bind flag and, only when
 * binding, the UUID, and decode reads them back in that same order. handle queues its work, checks
 * the sender's reach, then branches on whether the block entity there is a HomeblockEntity,
 * FarmblockEntity or TownblockEntity. Each branch runs the same bind-or-unbind steps and ends with
 * m_6596_ and m_7260_ on that block entity.
 */
package com.TallaRen.network.homeblock;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sync binding/unbinding of entity to Homeblock from client to server.
 */
public class HomeBindPacket {
    private final BlockPos pos;
    private final UUID entityUUID;
    /**
     * When false, entityUUID is neither written nor read and arrives as null on the server, so
     * unbind requests may be built with a null UUID.
     */
    private final boolean bind; // true: bind, false: unbind
    public HomeBindPacket(BlockPos pos, UUID entityUUID, boolean bind) {
        this.pos = pos;
        this.entityUUID = entityUUID;
        this.bind = bind;
    }
    public static void encode(HomeBindPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeBoolean(msg.bind);
        // The UUID follows the flag only when binding, which is why decode must read the flag
        // first to know whether a UUID is present.
        if(msg.bind) buf.m_130077_(msg.entityUUID);
    }
    public static HomeBindPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        boolean bind = buf.readBoolean();
        UUID uuid = null;
        if(bind) uuid = buf.m_130259_();
        return new HomeBindPacket(pos, uuid, bind);
    }
    public static void handle(HomeBindPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The sender, level and block-entity lookups all run inside the queued task.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if(player == null) return;
            Level level = player.m_9236_();
            // Measured from the block's centre (each coordinate plus 0.5); if m_20275_ gives more
            // than 64.0, the request is dropped silently and nothing changes.
            if(player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64.0) return;
            BlockEntity be = level.m_7702_(msg.pos);
            if(be instanceof HomeblockEntity home) {
                if(msg.bind) {
                    // เลือก entity ที่มี UUID ตรงกับ msg.entityUUID
                    net.minecraft.world.entity.Entity found = ((ServerLevel) level).m_8791_(msg.entityUUID);
                    
                    // Use home block's stored area range for search (not temporary preview)
                    int rangeX = home.getRealRangeX();
                    int rangeY = home.getRealRangeY();
                    int rangeZ = home.getRealRangeZ();
                    BlockPos pos = home.m_58899_();
                    // The box runs from pos minus range to pos plus range plus 1 on each axis, so
                    // it covers whole blocks on both sides: x = 10 with rangeX = 2 gives 8.0 to
                    // 13.0, spanning blocks 8 through 12.
                    net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                        pos.m_123341_() - rangeX, pos.m_123342_() - rangeY, pos.m_123343_() - rangeZ,
                        pos.m_123341_() + rangeX + 1, pos.m_123342_() + rangeY + 1, pos.m_123343_() + rangeZ + 1
                    );
                    // If no entity has that UUID, or m_82381_ of its m_20191_ with the area is
                    // false, nothing is bound, yet the block entity is still marked and updated
                    // below.
                    if(found != null && found.m_20191_().m_82381_(box)) home.bindEntity(found);
                } else {
                    home.unbindEntity();
                }
                home.m_6596_();
                level.m_7260_(home.m_58899_(), home.m_58900_(), home.m_58900_(), 3);
            } else if(be instanceof FarmblockEntity farm) {
                if(msg.bind) {
                    // เลือก entity ที่มี UUID ตรงกับ msg.entityUUID
                    net.minecraft.world.entity.Entity found = ((ServerLevel) level).m_8791_(msg.entityUUID);
                    
                    // Use farm block's stored area range for search (not temporary preview)
                    int rangeX = farm.getRealRangeX();
                    int rangeY = farm.getRealRangeY();
                    int rangeZ = farm.getRealRangeZ();
                    BlockPos pos = farm.m_58899_();
                    net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                        pos.m_123341_() - rangeX, pos.m_123342_() - rangeY, pos.m_123343_() - rangeZ,
                        pos.m_123341_() + rangeX + 1, pos.m_123342_() + rangeY + 1, pos.m_123343_() + rangeZ + 1
                    );
                    if(found != null && found.m_20191_().m_82381_(box)) farm.bindEntity(found);
                } else {
                    farm.unbindEntity();
                }
                farm.m_6596_();
                level.m_7260_(farm.m_58899_(), farm.m_58900_(), farm.m_58900_(), 3);
            } else if(be instanceof TownblockEntity town) {
                if(msg.bind) {
                    // เลือก entity ที่มี UUID ตรงกับ msg.entityUUID
                    net.minecraft.world.entity.Entity found = ((ServerLevel) level).m_8791_(msg.entityUUID);
                    
                    // Use town block's stored area range for search (not temporary preview)
                    int rangeX = town.getRealRangeX();
                    int rangeY = town.getRealRangeY();
                    int rangeZ = town.getRealRangeZ();
                    BlockPos pos = town.m_58899_();
                    net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(
                        pos.m_123341_() - rangeX, pos.m_123342_() - rangeY, pos.m_123343_() - rangeZ,
                        pos.m_123341_() + rangeX + 1, pos.m_123342_() + rangeY + 1, pos.m_123343_() + rangeZ + 1
                    );
                    if(found != null && found.m_20191_().m_82381_(box)) town.bindEntity(found);
                } else {
                    town.unbindEntity();
                }
                town.m_6596_();
                level.m_7260_(town.m_58899_(), town.m_58900_(), town.m_58900_(), 3);
            }
        });
        // Marked handled right after queuing, before the queued task has run.
        ctx.get().setPacketHandled(true);
    }
}
