/*
 * Holds one trade: up to two payment stacks, the stack given in return, and a use counter measured
 * against maxUses. save and load convert it to and from a CompoundTag under fixed keys. matches
 * accepts the payments in either slot order, and hasUsesLeft and isOutOfStock are exact opposites
 * of the same uses-versus-maxUses test.
 */
package com.TallaRen.gui.merchantblock;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MerchantOffer {

    private final ItemStack buyingItem1;
    private final ItemStack buyingItem2;
    private final ItemStack sellingItem;
    private int uses;
    private final int maxUses;
    private boolean rewardExp;

    public MerchantOffer(ItemStack buyingItem1, ItemStack sellingItem, int maxUses) {
        // The short form fills the second payment slot with ItemStack.f_41583_ and starts with
        // zero uses.
        this(buyingItem1, ItemStack.f_41583_, sellingItem, maxUses, 0, 0.0f);
    }

    public MerchantOffer(ItemStack buyingItem1, ItemStack buyingItem2, ItemStack sellingItem, int maxUses, int uses, float priceMultiplier) {
        this.buyingItem1 = buyingItem1;
        this.buyingItem2 = buyingItem2;
        this.sellingItem = sellingItem;
        this.uses = uses;
        this.maxUses = maxUses;
        this.rewardExp = true;
    }

    public static MerchantOffer load(CompoundTag tag) {
        ItemStack buyingItem1 = ItemStack.m_41712_(tag.m_128469_("buyingItem1"));
        ItemStack buyingItem2 = ItemStack.m_41712_(tag.m_128469_("buyingItem2"));
        ItemStack sellingItem = ItemStack.m_41712_(tag.m_128469_("sellingItem"));
        int maxUses = tag.m_128451_("maxUses");
        int uses = tag.m_128451_("uses");
        float priceMultiplier = tag.m_128457_("priceMultiplier");
        return new MerchantOffer(buyingItem1, buyingItem2, sellingItem, maxUses, uses, priceMultiplier);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("buyingItem1", buyingItem1.m_41739_(new CompoundTag()));
        tag.m_128365_("buyingItem2", buyingItem2.m_41739_(new CompoundTag()));
        tag.m_128365_("sellingItem", sellingItem.m_41739_(new CompoundTag()));
        tag.m_128405_("maxUses", maxUses);
        tag.m_128405_("uses", uses);
        tag.m_128350_("priceMultiplier", 0.0f);
        return tag;
    }

    public ItemStack getBuyingItem1() {
        return buyingItem1;
    }

    public ItemStack getBuyingItem2() {
        return buyingItem2;
    }

    public ItemStack getSellingItem() {
        return sellingItem;
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public boolean hasUsesLeft() {
        return uses < maxUses;
    }

    public void increaseUses() {
        // Not capped at maxUses; once uses reaches maxUses, isOutOfStock reports true and
        // hasUsesLeft false.
        uses++;
    }

    public boolean shouldRewardExp() {
        return rewardExp;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }

    public boolean matches(ItemStack stack1, ItemStack stack2) {
        // Trying both pairings lets the payments sit in either slot: required stacks A and B match
        // offered (B, A) as well as (A, B).
        return (matchesBuyItem(stack1, buyingItem1) && matchesBuyItem(stack2, buyingItem2)) ||
               (matchesBuyItem(stack1, buyingItem2) && matchesBuyItem(stack2, buyingItem1));
    }

    /**
     * Two empty stacks count as a match, and exactly one empty stack as a mismatch. Otherwise the
     * m_41720_ values must be identical and the offered m_41613_ at least the required one, so an
     * offered 7 satisfies a required 5.
     */
    private boolean matchesBuyItem(ItemStack stack, ItemStack buyItem) {
        if (buyItem.m_41619_() && stack.m_41619_()) return true;
        if (stack.m_41619_() || buyItem.m_41619_()) return false;
        return stack.m_41720_() == buyItem.m_41720_() && stack.m_41613_() >= buyItem.m_41613_();
    }
}
