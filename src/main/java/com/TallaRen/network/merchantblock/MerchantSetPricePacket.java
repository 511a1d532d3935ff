/*
 * Sends one item's buy or sell price for a Merchant block entity from client to server, keyed by a
 * string built from the item stack. The constructor copies the stack and cuts it to one item, both
 * when the client builds the packet and when decode rebuilds it. The wire order is position,
 * stack, price, buy flag, base-price flag. On the server, handle checks reach, derives the key
 * with ItemStackKey.keyOf, calls setBuyPrice or setSellPrice, then marks and updates the block
 * entity.
 */
package com.TallaRen.network.merchantblock;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.utils.ItemStackKey;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sync buy/sell per-item price settings from client to server for Merchant-Block.
 */
public class MerchantSetPricePacket {
    private final BlockPos pos;
    private final ItemStack stack; // Single item; the count is forced to 1.
    private final int price;
    private final boolean isBuy; // true = buy, false = sell
    /**
     * Passed straight to setBuyPrice or setSellPrice as their third argument.
     */
    private final boolean updateBasePrice; // if true, also update base price
    
    public MerchantSetPricePacket(BlockPos pos, ItemStack stack, int price, boolean isBuy) {
        // Defaults updateBasePrice to false.
        this(pos, stack, price, isBuy, false);
    }
    
    public MerchantSetPricePacket(BlockPos pos, ItemStack stack, int price, boolean isBuy, boolean updateBasePrice) {
        this.pos = pos;
        // The count is forced on the result of m_41777_, not on the argument itself.
        this.stack = stack.m_41777_();
        this.stack.m_41764_(1);
        this.price = price;
        this.isBuy = isBuy;
        this.updateBasePrice = updateBasePrice;
    }
    
    public static void encode(MerchantSetPricePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeItemStack(msg.stack, false);
        buf.writeInt(msg.price);
        buf.writeBoolean(msg.isBuy);
        buf.writeBoolean(msg.updateBasePrice);
    }
    
    public static MerchantSetPricePacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        ItemStack stack = buf.m_130267_();
        int price = buf.readInt();
        boolean isBuy = buf.readBoolean();
        boolean updateBasePrice = buf.readBoolean();
        // Because decode goes through the constructor, a stack arriving with any count is cut to 1
        // again here.
        return new MerchantSetPricePacket(pos, stack, price, isBuy, updateBasePrice);
    }
    
    public static void handle(MerchantSetPricePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // Checked before the level lookup; a request more than 64.0 from the block centre is
            // dropped.
            if (player.m_20275_(msg.pos.m_123341_() + 0.5D, msg.pos.m_123342_() + 0.5D, msg.pos.m_123343_() + 0.5D) > 64.0D) return;
            Level level = player.m_9236_();
            BlockEntity be = level.m_7702_(msg.pos);
            if (be instanceof MerchantblockEntity merchant) {
                String itemId = ItemStackKey.keyOf(msg.stack);
                // An item whose key is blank changes nothing and skips the mark and update below.
                if (itemId.isBlank()) return;
                // The price is forwarded as sent; its range is not checked here.
                if (msg.isBuy) {
                    merchant.setBuyPrice(itemId, msg.price, msg.updateBasePrice);
                } else {
                    merchant.setSellPrice(itemId, msg.price, msg.updateBasePrice);
                }
                merchant.m_6596_();
                level.m_7260_(merchant.m_58899_(), merchant.m_58900_(), merchant.m_58900_(), 3);
            }
        });
        ctx.get().setPacketHandled(true);
    }
    
    public BlockPos pos() { return pos; }
    /**
     * Hands out m_41777_ of the stored stack rather than the field itself.
     */
    public ItemStack stack() { return stack.m_41777_(); }
    public int price() { return price; }
    public boolean isBuy() { return isBuy; }
    public boolean updateBasePrice() { return updateBasePrice; }
}
