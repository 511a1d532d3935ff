/*
 * Carries a bank block position, three requested range values and an action from client to server.
 * The handler checks the sender's distance, clamps the ranges to 0..64 and applies them to the
 * BankblockEntity. PREVIEW only sets the preview range, CLEAR_PREVIEW drops both preview and
 * selection, and CONFIRM copies the ranges into the real range and calls confirmArea. encode and
 * decode must write and read the same fields in the same order.
 */
package com.TallaRen.network.bankblock;

import com.TallaRen.block.entity.bankblock.BankblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class BankAreaPacket {
    /**
     * Serves both as the upper bound of each range axis and as the squared-distance limit in near,
     * so changing it moves both.
     */
    private static final int MAX_RANGE = 64;
    private final BlockPos pos;
    private final int x, y, z;
    private final BankAreaAction action;

    public BankAreaPacket(BlockPos pos, int x, int y, int z, BankAreaAction action) {
        this.pos = pos;
        this.x = x;
        this.y = y;
        this.z = z;
        this.action = action;
    }

    public static void encode(BankAreaPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.x);
        buf.writeInt(msg.y);
        buf.writeInt(msg.z);
        buf.m_130068_(msg.action);
    }

    public static BankAreaPacket decode(FriendlyByteBuf buf) {
        return new BankAreaPacket(
                buf.m_130135_(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130066_(BankAreaAction.class)
        );
    }

    public static void handle(BankAreaPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The checks and changes are queued with enqueueWork rather than run inline on the network
        // thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !near(player, msg.pos)) {
                return;
            }

            Level level = player.m_9236_();
            BlockEntity be = level.m_7702_(msg.pos);
            if (!(be instanceof BankblockEntity bank)) {
                return;
            }

            // Client values are clamped before use, e.g. -5 becomes 0, 100 becomes 64 and 10 stays
            // 10.
            int x = clampRange(msg.x);
            int y = clampRange(msg.y);
            int z = clampRange(msg.z);

            switch (msg.action) {
                case PREVIEW -> {
                    bank.setPreviewRange(x, y, z);
                    bank.setPreviewing(true);
                }
                case CLEAR_PREVIEW -> {
                    bank.setPreviewing(false);
                    bank.setAreaSelected(false);
                }
                // CONFIRM writes the real range one axis at a time and turns previewing off, so
                // confirmArea runs with those values already set.
                case CONFIRM -> {
                    bank.setRangeX(x);
                    bank.setRangeY(y);
                    bank.setRangeZ(z);
                    bank.setPreviewing(false);
                    bank.confirmArea();
                }
            }

            // Runs after every action, passing the block's position and its current state as both
            // old and new state to the level with flag 3.
            bank.m_6596_();
            level.m_7260_(bank.m_58899_(), bank.m_58900_(), bank.m_58900_(), 3);
        });
        // The packet is marked handled straight away, even when the queued checks later reject it.
        ctx.get().setPacketHandled(true);
    }

    private static int clampRange(int value) {
        return Math.max(0, Math.min(MAX_RANGE, value));
    }

    // Squared distance to the block centre, so this allows up to 8 blocks
    private static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= MAX_RANGE;
    }
}
