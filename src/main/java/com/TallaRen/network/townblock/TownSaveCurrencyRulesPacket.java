/*
 * Sends an ordered list of currency rules from client to server, where they replace the town's
 * rules; each rule has an item key, a money-per-item rate and a priority. Limits are applied at
 * three points. encode writes at most MAX_RULES entries, and decode clamps both the count and each
 * rate. handle clamps rates again, drops rules whose key is blank or rejected, and renumbers
 * priorities, then passes the result to replaceCurrencyRules and issues a block update.
 */
package com.TallaRen.network.townblock;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.utils.ItemStackKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class TownSaveCurrencyRulesPacket {
    private static final int MAX_RULES = 16;
    private static final int MAX_RATE = 1_000_000;

    private final BlockPos pos;
    private final List<TownblockEntity.CurrencyRule> rules;

    public TownSaveCurrencyRulesPacket(BlockPos pos, List<TownblockEntity.CurrencyRule> rules) {
        this.pos = pos;
        // The caller's list is copied, so later changes to it do not alter the packet.
        this.rules = new ArrayList<>(rules);
    }

    public static void encode(TownSaveCurrencyRulesPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        // The count written must match the number of rules the loop writes, so both use the same
        // min: a 20-rule list sends 16.
        buf.writeInt(Math.min(MAX_RULES, msg.rules.size()));
        for (int i = 0; i < Math.min(MAX_RULES, msg.rules.size()); i++) {
            TownblockEntity.CurrencyRule rule = msg.rules.get(i);
            buf.m_130070_(rule.itemKey());
            buf.writeInt(rule.moneyPerItem());
            buf.writeInt(rule.priority());
        }
    }

    public static TownSaveCurrencyRulesPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        // A negative count becomes 0 and anything above 16 becomes 16, which bounds the loop.
        int count = Math.min(MAX_RULES, Math.max(0, buf.readInt()));
        List<TownblockEntity.CurrencyRule> rules = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rules.add(new TownblockEntity.CurrencyRule(
                    buf.m_130277_(),
                    clamp(buf.readInt(), 1, MAX_RATE),
                    buf.readInt()
            ));
        }
        return new TownSaveCurrencyRulesPacket(pos, rules);
    }

    public static void handle(TownSaveCurrencyRulesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || !near(player, msg.pos)) {
                return;
            }

            List<TownblockEntity.CurrencyRule> validated = new ArrayList<>();
            for (int i = 0; i < Math.min(MAX_RULES, msg.rules.size()); i++) {
                TownblockEntity.CurrencyRule rule = msg.rules.get(i);
                if (rule.itemKey() == null || rule.itemKey().isBlank()) {
                    continue;
                }
                // A key whose stack fails m_41619_ is skipped; duplicate keys are not merged here.
                if (ItemStackKey.stackFromKey(rule.itemKey()).m_41619_()) {
                    continue;
                }
                // Each rule's priority becomes its index in the received list, not the value that
                // was sent. Skipped rules leave gaps, so valid rules at indexes 0 and 2 get
                // priorities 0 and 2.
                validated.add(new TownblockEntity.CurrencyRule(
                        rule.itemKey(),
                        clamp(rule.moneyPerItem(), 1, MAX_RATE),
                        i
                ));
            }

            BlockEntity be = player.m_9236_().m_7702_(msg.pos);
            if (be instanceof TownblockEntity town) {
                town.replaceCurrencyRules(validated);
                player.m_9236_().m_7260_(town.m_58899_(), town.m_58900_(), town.m_58900_(), 3);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static int clamp(int value, int minInclusive, int maxInclusive) {
        return Math.max(minInclusive, Math.min(maxInclusive, value));
    }

    private static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(
                pos.m_123341_() + 0.5D,
                pos.m_123342_() + 0.5D,
                pos.m_123343_() + 0.5D
        ) <= 64.0D;
    }
}
