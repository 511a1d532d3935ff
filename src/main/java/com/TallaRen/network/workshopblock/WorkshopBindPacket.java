/*
 * Carries a block position and a bind or unbind request to the server, where handle links a
 * SteveEntity to the workshop block entity at that position or detaches it. The handler runs
 * through enqueueWork and ignores the request when there is no sender, when the sender is more
 * than 8 blocks from the block centre, or when no workshop is there. Binding searches a box sized
 * by the workshop's real ranges and picks the nearest SteveEntity whose work position is not
 * already this block. If no such entity is found, nothing changes.
 */
package com.TallaRen.network.workshopblock;

import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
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

public class WorkshopBindPacket {
    private final BlockPos pos;
    private final Action action;

    public enum Action {
        BIND,
        UNBIND
    }

    public WorkshopBindPacket(BlockPos pos, Action action) {
        this.pos = pos;
        this.action = action;
    }

    /**
     * Must mirror decode: position first, then the Action constant.
     */
    public static void encode(WorkshopBindPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_130068_(msg.action);
    }

    public static WorkshopBindPacket decode(FriendlyByteBuf buf) {
        return new WorkshopBindPacket(
                buf.m_130135_(),
                buf.m_130066_(Action.class)
        );
    }

    public static void handle(WorkshopBindPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !near(player, msg.pos)) return;

            Level level = player.m_9236_();
            BlockEntity be = level.m_7702_(msg.pos);
            if (!(be instanceof WorkshopblockEntity workshop)) return;

            switch (msg.action) {
                case BIND -> {
                    // A null result leaves the current binding unchanged.
                    SteveEntity found = findSteveInArea(level, workshop);
                    if (found != null) {
                        workshop.bindEntity(found);
                    }
                }
                case UNBIND -> workshop.unbindEntity();
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static SteveEntity findSteveInArea(Level level, WorkshopblockEntity workshop) {
        var pos = workshop.m_58899_();
        // Each range is raised to at least 1, so a zero range still searches the blocks next to
        // the workshop.
        int rangeX = Math.max(1, workshop.getRealRangeX());
        int rangeY = Math.max(1, workshop.getRealRangeY());
        int rangeZ = Math.max(1, workshop.getRealRangeZ());

        // The box runs from pos minus range to pos plus range plus one on each axis, so the far
        // block is included; for x 10 and range 3 it covers 7 to 14.
        AABB searchBox = new AABB(
                pos.m_123341_() - rangeX, pos.m_123342_() - rangeY, pos.m_123343_() - rangeZ,
                pos.m_123341_() + rangeX + 1, pos.m_123342_() + rangeY + 1, pos.m_123343_() + rangeZ + 1
        );

        SteveEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (Entity entity : level.m_45933_(null, searchBox)) {
            // The box query can return any kind of entity, so only SteveEntity instances go on.
            if (!(entity instanceof SteveEntity steve)) continue;
            // Skip entities whose work position is already this workshop.
            int[] workPos = steve.getWorkPos();
            // A null work position, or one with fewer than three values, counts as unassigned, so
            // that entity stays a candidate.
            if (workPos != null && workPos.length >= 3
                    && workPos[0] == pos.m_123341_()
                    && workPos[1] == pos.m_123342_()
                    && workPos[2] == pos.m_123343_()) {
                continue;
            }
            double distance = steve.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            // Strict less-than keeps the first entity found when two are equally close; squared
            // distances order entities the same way real distances do.
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = steve;
            }
        }
        return closest;
    }

    // Squared distance check: player must be within 8 blocks of the block centre.
    private static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }

    public BlockPos pos() { return pos; }
    public Action action() { return action; }
}
