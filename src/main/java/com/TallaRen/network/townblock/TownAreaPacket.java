/*
 * Carries a client request to preview, clear or confirm a three-axis area around a town block, and
 * applies that request on the server. encode and decode move the position, the three range values
 * and the action through the buffer in one fixed order, so the two methods must change together.
 * handle ignores requests with no sender or from a player not near the block. It then clamps each
 * range into 0 to 64 and updates the TownblockEntity at that position according to the action.
 */
package com.TallaRen.network.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class TownAreaPacket {
    /**
     * Upper bound that clampRange applies to each axis value sent by the client.
     */
    private static final int MAX_RANGE = 64;

    private final BlockPos pos;
    /**
     * Raw per-axis ranges as sent; they are clamped only in handle, not when the packet is built
     * or decoded.
     */
    private final int x, y, z;

    private final TownAreaAction action;

    public TownAreaPacket(BlockPos pos, int x, int y, int z, TownAreaAction action) {
        this.pos = pos;
        this.x = x;
        this.y = y;
        this.z = z;

        this.action = action;
    }

    public static void encode(TownAreaPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.x);
        buf.writeInt(msg.y);
        buf.writeInt(msg.z);
        // The values are written in the exact order decode reads them: position, x, y, z, then
        // action.
        buf.m_130068_(msg.action);
    }

    public static TownAreaPacket decode(FriendlyByteBuf buf) {
        return new TownAreaPacket(
                buf.m_130135_(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130066_(TownAreaAction.class)
        );
    }

    public static void handle(TownAreaPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the entity changes on the server's main thread rather than the network
        // thread, while the packet is marked handled straight away below.
        ctx.get().enqueueWork(() -> {

            ServerPlayer player = ctx.get().getSender();
            if (player == null || !near(player, msg.pos)) return;

            Level level = player.m_9236_();
            BlockEntity be = level.m_7702_(msg.pos);

            int x = clampRange(msg.x);
            int y = clampRange(msg.y);
            int z = clampRange(msg.z);

            // If the position holds any other block entity, or none at all, the packet does
            // nothing after the checks.
            if (be instanceof TownblockEntity town) {

                switch (msg.action) {
                    case PREVIEW -> {
                        System.out.println("[SERVER] Preview action: setting range " + x + ", " + y + ", " + z);
                        town.setPreviewRange(x, y, z);
                        town.setPreviewing(true);
                    }
                    case CLEAR_PREVIEW -> {
                        // Clear the preview
                        System.out.println("[SERVER] Clear preview action");
                        town.setPreviewing(false);
                        town.setAreaSelected(false);
                    }
                    case CONFIRM -> {
                        // Confirm the area
                        System.out.println("[SERVER] Confirm action: setting range " + x + ", " + y + ", " + z);
                        town.setRangeX(x);
                        town.setRangeY(y);
                        town.setRangeZ(z);
                        // Previewing is switched off before confirmArea is called, so the entity
                        // is no longer in its preview state when the area is confirmed.
                        town.setPreviewing(false);  // Now it's confirmed, not previewing
                        town.confirmArea();
                    }
                }

                town.m_6596_();
                // Send block update to sync with all clients
                level.m_7260_(town.m_58899_(), town.m_58900_(), town.m_58900_(), 3);

                System.out.println("[SERVER] Town area action: " + msg.action + " with range " + x + ", " + y + ", " + z);
                System.out.println("[SERVER] Previewing: " + town.isPreviewing() + ", Preview range: " + town.getPreviewRangeX() + ", " + town.getPreviewRangeY() + ", " + town.getPreviewRangeZ());
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static int clampRange(int value) {
        // Clamps into the range 0 to MAX_RANGE: -5 gives 0, 100 gives 64, and 20 stays 20.
        return Math.max(0, Math.min(MAX_RANGE, value));
    }

    private static boolean near(ServerPlayer player, BlockPos pos) {
        // Each block coordinate is shifted by 0.5 to the block's centre before the player's result
        // is compared against the fixed 64.0 limit.
        return player.m_20275_(
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.5D,
                pos.m_123343_() + 0.5D
        ) <= 64.0D;
    }

    public BlockPos pos() {
        return pos;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int z() {
        return z;
    }

    public TownAreaAction action() {
        return action;
    }
}
