/*
 * Carries a client's trade request, an offer index and a quantity, to the server. There the
 * sender's open MerchantTradeMenu selects that offer, runs the trade with at least one unit, and
 * then has m_38946_ called on it.
 */
package com.TallaRen.network.merchantblock;

import com.TallaRen.gui.merchantblock.MerchantTradeMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MerchantTradePacket {
    private final int offerIndex;
    private final int quantity;

    public MerchantTradePacket(int offerIndex, int quantity) {
        this.offerIndex = offerIndex;
        this.quantity = quantity;
    }

    /**
     * Writes the two ints in the order decode reads them. Changing the order on one side alone
     * swaps index and quantity.
     */
    public static void encode(MerchantTradePacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.offerIndex);
        buffer.writeInt(packet.quantity);
    }

    public static MerchantTradePacket decode(FriendlyByteBuf buffer) {
        return new MerchantTradePacket(buffer.readInt(), buffer.readInt());
    }

    public static void handle(MerchantTradePacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            ServerPlayer player = context.get().getSender();
            if (player == null) {
                return;
            }
            // Ignored unless the sender's f_36096_ is a MerchantTradeMenu, so a packet arriving
            // after that menu is gone does nothing.
            if (!(player.f_36096_ instanceof MerchantTradeMenu menu)) {
                return;
            }
            // Zero or negative quantities become 1; e.g. -5 trades once.
            int quantity = Math.max(1, packet.quantity);
            // The offer is selected first because processTrade takes no offer index of its own.
            menu.selectOffer(packet.offerIndex);
            menu.processTrade(player, true, quantity);
            menu.m_38946_();
        });
        context.get().setPacketHandled(true);
    }
}
