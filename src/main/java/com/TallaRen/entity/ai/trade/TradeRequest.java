package com.TallaRen.entity.ai.trade;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * One trade an entity wants to make at a merchant block; SELL means it sells to the merchant, BUY
 * means it buys from it. The stack is the request's own one-item copy, used to match item and
 * tags; TradeService resizes it to the executed quantity when the goods move.
 */
public record TradeRequest(Type type, ItemStack stack, int quantity) {

    public enum Type {
        BUY,
        SELL
    }

    /**
     * A fresh one-item stack with no tags; quantity is kept apart from the stack count.
     */
    public static TradeRequest buy(Item item, int quantity) {
        return new TradeRequest(Type.BUY, new ItemStack(item), quantity);
    }

    /**
     * The stack is reduced to a one-item copy, so its own count never stands for the quantity.
     */
    public static TradeRequest buy(ItemStack stack, int quantity) {
        return new TradeRequest(Type.BUY, single(stack), quantity);
    }

    public static TradeRequest sell(Item item, int quantity) {
        return new TradeRequest(Type.SELL, new ItemStack(item), quantity);
    }

    public static TradeRequest sell(ItemStack stack, int quantity) {
        return new TradeRequest(Type.SELL, single(stack), quantity);
    }

    /**
     * For a request made from an empty stack, this is the empty stack's item.
     */
    public Item item() {
        return stack.m_41720_();
    }

    private static ItemStack single(ItemStack stack) {
        // Copied so resizing the request never touches the caller's stack, such as a live
        // inventory slot; an empty stack stays the shared EMPTY.
        if (stack == null || stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }
}
