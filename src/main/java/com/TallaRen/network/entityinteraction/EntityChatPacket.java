/*
 * Handles a client's request to chat with a SteveEntity within 8 blocks, rate-limited per player
 * and entity pair. The world time is compared with the pair's last accepted chat held in a shared
 * static map. While the cooldown runs, the player gets the seconds left; otherwise the time is
 * recorded and dialogue, relationship gain and an activity log entry follow.
 */
package com.TallaRen.network.entityinteraction;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.AmbientDialogue;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class EntityChatPacket {
    /**
     * Maps "playerUUID:steveUUID" to the game time of that pair's last accepted chat; being
     * static, it spans all packets and entities.
     */
    private static final Map<String, Long> LAST_CHAT_TICKS = new HashMap<>();

    private final int entityId;

    public EntityChatPacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(EntityChatPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static EntityChatPacket decode(FriendlyByteBuf buf) {
        return new EntityChatPacket(buf.readInt());
    }

    public static void handle(EntityChatPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            Entity entity = player.m_9236_().m_6815_(msg.entityId);
            if (!(entity instanceof SteveEntity steve) || steve.m_213877_() || player.m_20280_(steve) > 64.0) {
                return;
            }

            long now = player.m_9236_().m_46467_();
            // Minutes to ticks at 20 per second, e.g. 2 minutes gives 2400; a negative setting is
            // clamped to 0, which turns the cooldown off.
            long cooldownTicks = Math.max(0, AIConfig.CHAT_COOLDOWN_MINUTES) * 60L * 20L;
            String cooldownKey = player.m_20148_() + ":" + steve.m_20148_();
            // Long.MIN_VALUE marks a pair that has never chatted, and the check below tests for it
            // before computing now - last, which would overflow for it.
            long last = LAST_CHAT_TICKS.getOrDefault(cooldownKey, Long.MIN_VALUE);
            // For example, with a 1200-tick cooldown, last chat at 1000 and now 1500, only 500
            // ticks have passed, so the chat is refused with 700 ticks, or 35 seconds, left.
            if (cooldownTicks > 0 && last != Long.MIN_VALUE && now - last < cooldownTicks) {
                // Remaining ticks rounded up to whole seconds
                long secondsLeft = Math.max(1L, (cooldownTicks - (now - last) + 19L) / 20L);
                player.m_5661_(Component.m_237110_("message.tallaren.entity_interaction.chat_cooldown", secondsLeft), true);
                return;
            }
            // The time is stored only when a chat is accepted, so refused attempts do not restart
            // the cooldown.
            LAST_CHAT_TICKS.put(cooldownKey, now);

            AmbientDialogue.playerChat(player, steve);
            steve.addRelationship(player.m_20148_(), player.m_36316_().getName(), AIConfig.CHAT_BASE_RELATION_GAIN);
            steve.addActivityLog("player_chat", player.m_36316_().getName());
        });
        ctx.get().setPacketHandled(true);
    }
}
