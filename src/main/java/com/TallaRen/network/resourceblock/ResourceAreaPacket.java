/*
 * Sends an area edit for a resource block from client to server: a block position, three extents
 * and an action. On the server the handler checks that the sender is near the block and that it
 * holds a ResourceblockEntity, and it clamps each extent into 0..64. It then either stores a
 * preview range, turns preview and selection off, or commits the range and confirms the area.
 * After any action it calls m_6596_ on the entity and m_7260_ on the level at the block's
 * position.
 */
package com.TallaRen.network.resourceblock;

import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class ResourceAreaPacket {
    /**
     * Upper bound that clampRange applies to every extent.
     */
    private static final int MAX_RANGE = 64;
    private final BlockPos pos;
    private final int x;
    private final int y;
    private final int z;
    private final ResourceAreaAction action;

    public ResourceAreaPacket(BlockPos pos, int x, int y, int z, ResourceAreaAction action) {
        this.pos = pos;
        this.x = x;
        this.y = y;
        this.z = z;
        this.action = action;
    }

    /**
     * Field order must match decode exactly: position, x, y, z, then action.
     */
    public static void encode(ResourceAreaPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.x);
        buf.writeInt(msg.y);
        buf.writeInt(msg.z);
        buf.m_130068_(msg.action);
    }

    public static ResourceAreaPacket decode(FriendlyByteBuf buf) {
        return new ResourceAreaPacket(
                buf.m_130135_(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130066_(ResourceAreaAction.class)
        );
    }

    public static void handle(ResourceAreaPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The work is queued for the server thread, so setPacketHandled below runs before these
        // checks do.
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

            // Extents are clamped even for CLEAR_PREVIEW, which ignores them; e.g. 100 becomes 64
            // and -3 becomes 0.
            int x = clampRange(msg.x);
            int y = clampRange(msg.y);
            int z = clampRange(msg.z);

            switch (msg.action) {
                case PREVIEW -> {
                    resource.setPreviewRange(x, y, z);
                    resource.setPreviewing(true);
                }
                case CLEAR_PREVIEW -> {
                    resource.setPreviewing(false);
                    resource.setAreaSelected(false);
                }
                // Stores the clamped extents and turns preview off before confirmArea is called.
                case CONFIRM -> {
                    resource.setRangeX(x);
                    resource.setRangeY(y);
                    resource.setRangeZ(z);
                    resource.setPreviewing(false);
                    resource.confirmArea();
                }
            }

            // Runs after every action, including CLEAR_PREVIEW.
            resource.m_6596_();
            level.m_7260_(resource.m_58899_(), resource.m_58900_(), resource.m_58900_(), 3);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Limits value to 0..MAX_RANGE: 10 stays 10, 70 becomes 64.
     */
    private static int clampRange(int value) {
        return Math.max(0, Math.min(MAX_RANGE, value));
    }

    /**
     * True when the player's m_20275_ value to the block centre, offset by 0.5 on each axis, is at
     * most 64.0. The handler returns early otherwise.
     */
    private static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }
}
