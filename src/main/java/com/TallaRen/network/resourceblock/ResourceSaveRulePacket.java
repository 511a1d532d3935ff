/*
 * Carries a new item rule for a resource block: the item as a stack, an amount and an interval in
 * ticks. The server handler turns the stack into an ItemStackKey string. It drops the request if
 * that key is blank, the sender is not near, or the block holds no ResourceblockEntity. Otherwise
 * it clamps amount to 1..64 and the interval to 1..24000 before addRule, then calls m_7260_ at the
 * block.
 */
package com.TallaRen.network.resourceblock;

import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.utils.ItemStackKey;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class ResourceSaveRulePacket {
    private static final int MAX_AMOUNT = 64;
    /**
     * Upper bound for interval ticks; e.g. 30000 is stored as 24000.
     */
    private static final int MAX_INTERVAL = 24000;

    private final BlockPos pos;
    private final ItemStack stack;
    private final int amount;
    private final int intervalTicks;

    public ResourceSaveRulePacket(BlockPos pos, ItemStack stack, int amount, int intervalTicks) {
        this.pos = pos;
        // Both constructors and decode pass through here, so the stored stack is always m_41777_
        // of the argument with m_41764_(1) applied.
        this.stack = stack.m_41777_();
        this.stack.m_41764_(1);
        this.amount = amount;
        this.intervalTicks = intervalTicks;
    }

    /**
     * Builds the stack from an item key string through ItemStackKey.stackFromKey, then takes the
     * main constructor's steps.
     */
    public ResourceSaveRulePacket(BlockPos pos, String itemId, int amount, int intervalTicks) {
        this(pos, ItemStackKey.stackFromKey(itemId), amount, intervalTicks);
    }

    public static void encode(ResourceSaveRulePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        // The stack sits between the position and the two ints; decode reads fields in the same
        // order.
        buf.writeItemStack(msg.stack, false);
        buf.writeInt(msg.amount);
        buf.writeInt(msg.intervalTicks);
    }

    public static ResourceSaveRulePacket decode(FriendlyByteBuf buf) {
        return new ResourceSaveRulePacket(
                buf.m_130135_(),
                buf.m_130267_(),
                buf.readInt(),
                buf.readInt()
        );
    }

    public static void handle(ResourceSaveRulePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !near(player, msg.pos)) {
                return;
            }

            // A blank key stops the handler before any block lookup.
            String itemKey = ItemStackKey.keyOf(msg.stack);
            if (itemKey.isBlank()) {
                return;
            }

            BlockEntity be = player.m_9236_().m_7702_(msg.pos);
            if (!(be instanceof ResourceblockEntity resource)) {
                return;
            }

            // Values out of range are clamped, not rejected; e.g. amount 0 and interval 0 both
            // become 1, and amount 200 becomes 64.
            resource.addRule(itemKey, clamp(msg.amount, 1, MAX_AMOUNT), clamp(msg.intervalTicks, 1, MAX_INTERVAL));
            player.m_9236_().m_7260_(resource.m_58899_(), resource.m_58900_(), resource.m_58900_(), 3);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns value limited to min..max: 5 in 1..64 stays 5, 99 becomes 64.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }
}
