/*
 * Removes one rule, named by id, from a resource block's entity at the client's request. The
 * server handler drops the request if the sender is missing, the id is null or blank, the sender
 * is not near the block, or the block holds no ResourceblockEntity. Otherwise it calls removeRule
 * and then m_7260_ on the level at the block's position.
 */
package com.TallaRen.network.resourceblock;

import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class ResourceDeleteRulePacket {
    private final BlockPos pos;
    private final String ruleId;

    public ResourceDeleteRulePacket(BlockPos pos, String ruleId) {
        this.pos = pos;
        this.ruleId = ruleId;
    }

    public static void encode(ResourceDeleteRulePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        // Position first, then the id string; decode reads them in that order.
        buf.m_130070_(msg.ruleId);
    }

    public static ResourceDeleteRulePacket decode(FriendlyByteBuf buf) {
        return new ResourceDeleteRulePacket(buf.m_130135_(), buf.m_130277_());
    }

    public static void handle(ResourceDeleteRulePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // The id checks run before the block entity lookup, so a blank id never reaches
            // removeRule.
            if (player == null || msg.ruleId == null || msg.ruleId.isBlank() || !near(player, msg.pos)) {
                return;
            }

            BlockEntity be = player.m_9236_().m_7702_(msg.pos);
            if (!(be instanceof ResourceblockEntity resource)) {
                return;
            }

            resource.removeRule(msg.ruleId);
            player.m_9236_().m_7260_(resource.m_58899_(), resource.m_58900_(), resource.m_58900_(), 3);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Accepts only when the m_20275_ value to the block centre is at most 64.0.
     */
    private static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }
}
