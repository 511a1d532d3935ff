/*
 * Asks the server to bind or unbind a SteveEntity on a resource block. The handler accepts the
 * request only from a sender near the block, and only if that position holds a
 * ResourceblockEntity. BIND searches a box around the block sized from the entity's real ranges,
 * skips any SteveEntity whose work position is already this block, and binds the nearest one that
 * remains. UNBIND just calls unbindEntity.
 */
package com.TallaRen.network.resourceblock;

import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

public class ResourceBindPacket {
    private final BlockPos pos;
    private final Action action;

    /**
     * The two requests the handler switches on.
     */
    public enum Action {
        BIND,
        UNBIND
    }

    public ResourceBindPacket(BlockPos pos, Action action) {
        this.pos = pos;
        this.action = action;
    }

    public static void encode(ResourceBindPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_130068_(msg.action);
    }

    public static ResourceBindPacket decode(FriendlyByteBuf buf) {
        return new ResourceBindPacket(buf.m_130135_(), buf.m_130066_(Action.class));
    }

    public static void handle(ResourceBindPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !near(player, msg.pos)) {
                return;
            }

            Level level = player.m_9236_();
            BlockEntity be = level.m_7702_(msg.pos);
            if (!(be instanceof ResourceblockEntity resource)) {
                return;
            }

            switch (msg.action) {
                case BIND -> {
                    SteveEntity found = findSteveInArea(level, resource);
                    // When no candidate is found, BIND leaves the block unchanged.
                    if (found != null) {
                        resource.bindEntity(found);
                    }
                }
                case UNBIND -> resource.unbindEntity();
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns null when no SteveEntity in the box qualifies.
     */
    private static SteveEntity findSteveInArea(Level level, ResourceblockEntity resource) {
        BlockPos pos = resource.m_58899_();
        // Each range is at least 1, so a block with zero range still searches one block out on
        // every side.
        int rangeX = Math.max(1, resource.getRealRangeX());
        int rangeY = Math.max(1, resource.getRealRangeY());
        int rangeZ = Math.max(1, resource.getRealRangeZ());

        // The box spans from pos minus range up to pos plus range plus 1, covering whole blocks on
        // both sides; e.g. x 10 with range 3 gives 7 to 14, blocks 7 through 13.
        AABB searchBox = new AABB(
                pos.m_123341_() - rangeX,
                pos.m_123342_() - rangeY,
                pos.m_123343_() - rangeZ,
                pos.m_123341_() + rangeX + 1,
                pos.m_123342_() + rangeY + 1,
                pos.m_123343_() + rangeZ + 1
        );

        SteveEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity entity : level.m_45933_(null, searchBox)) {
            if (!(entity instanceof SteveEntity steve)) {
                continue;
            }
            int[] workPos = steve.getWorkPos();
            // Skips a SteveEntity whose work position already equals this block, so BIND never
            // picks one already working here. A null or shorter array does not skip.
            if (workPos != null && workPos.length >= 3
                    && workPos[0] == pos.m_123341_()
                    && workPos[1] == pos.m_123342_()
                    && workPos[2] == pos.m_123343_()) {
                continue;
            }
            double distance = steve.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            // Strict less-than keeps the first of equally near entities, in the order the level
            // returns them.
            if (distance < closestDistance) {
                closest = steve;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Same 64.0 limit to the block centre that the handler checks before any lookup.
     */
    private static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }
}
