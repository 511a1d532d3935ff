/*
 * Carries a block position, three requested extents and an action to the server, where handle
 * applies them to the workshop block entity at that position. The handler does its work through
 * enqueueWork and ignores the request when there is no sender, when the sender is more than 8
 * blocks from the block centre, or when no workshop is there. It then clamps each extent into 0 to
 * 64 and sets either the preview range or the confirmed range, depending on the action. Every
 * action ends with the same two calls on the workshop and the level.
 */
package com.TallaRen.network.workshopblock;

import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class WorkshopAreaPacket {
    /**
     * Inclusive upper bound that clampRange applies to each extent.
     */
    private static final int MAX_RANGE = 64;

    private final BlockPos pos;
    private final int x;
    private final int y;
    private final int z;
    private final WorkshopAreaAction action;

    public WorkshopAreaPacket(BlockPos pos, int x, int y, int z, WorkshopAreaAction action) {
        this.pos = pos;
        this.x = x;
        this.y = y;
        this.z = z;
        this.action = action;
    }

    /**
     * Field order must match decode exactly: position, x, y, z, then the action.
     */
    public static void encode(WorkshopAreaPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.x);
        buf.writeInt(msg.y);
        buf.writeInt(msg.z);
        buf.m_130068_(msg.action);
    }

    public static WorkshopAreaPacket decode(FriendlyByteBuf buf) {
        return new WorkshopAreaPacket(
                buf.m_130135_(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130066_(WorkshopAreaAction.class)
        );
    }

    public static void handle(WorkshopAreaPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A missing sender, or one out of reach, ends the request without any reply.
            if (player == null || !near(player, msg.pos)) return;

            Level level = player.m_9236_();
            BlockEntity be = level.m_7702_(msg.pos);
            if (!(be instanceof WorkshopblockEntity workshop)) return;

            // Example: a requested x of 100 becomes 64, -5 becomes 0, and 10 stays 10.
            int x = clampRange(msg.x);
            int y = clampRange(msg.y);
            int z = clampRange(msg.z);
            switch (msg.action) {
                case PREVIEW -> {
                    workshop.setPreviewRange(x, y, z);
                    workshop.setPreviewing(true);
                }
                // Clearing ignores the sent extents, zeroes the preview range and also clears the
                // area-selected flag.
                case CLEAR_PREVIEW -> {
                    workshop.setPreviewing(false);
                    workshop.setPreviewRange(0, 0, 0);
                    workshop.setAreaSelected(false);
                }
                // Confirm stores the clamped extents as the ranges and clears the preview before
                // it calls confirmArea.
                case CONFIRM -> {
                    workshop.setRangeX(x);
                    workshop.setRangeY(y);
                    workshop.setRangeZ(z);
                    workshop.setPreviewing(false);
                    workshop.setPreviewRange(0, 0, 0);
                    workshop.confirmArea();
                }
            }

            workshop.m_6596_();
            level.m_7260_(workshop.m_58899_(), workshop.m_58900_(), workshop.m_58900_(), 3);
        });
        ctx.get().setPacketHandled(true);
    }

    private static int clampRange(int value) {
        return Math.max(0, Math.min(MAX_RANGE, value));
    }

    // Squared distance check: player must be within 8 blocks of the block centre.
    private static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }

    public BlockPos pos() { return pos; }
    public int x() { return x; }
    public int y() { return y; }
    public int z() { return z; }
    public WorkshopAreaAction action() { return action; }
}
