/*
 * Keeps an ordered list of MerchantOffer objects and converts it to and from a CompoundTag. The
 * tag's "Offers" list holds each offer's own saved tag, in list order, so save followed by the tag
 * constructor rebuilds the offers in the same sequence.
 */
package com.TallaRen.gui.merchantblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class MerchantOffers {

    private final List<MerchantOffer> offers = new ArrayList<>();

    public MerchantOffers() {
    }

    public MerchantOffers(CompoundTag tag) {
        ListTag listTag = tag.m_128437_("Offers", 10);
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag offerTag = listTag.m_128728_(i);
            MerchantOffer offer = MerchantOffer.load(offerTag);
            if (offer != null) {
                offers.add(offer);
            }
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag listTag = new ListTag();
        for (MerchantOffer offer : offers) {
            listTag.add(offer.save());
        }
        tag.m_128365_("Offers", listTag);
        return tag;
    }

    public void add(MerchantOffer offer) {
        offers.add(offer);
    }

    public void clear() {
        offers.clear();
    }

    public List<MerchantOffer> getOffers() {
        // Returns the backing list itself, so changes made through it alter this collection and
        // what save writes.
        return offers;
    }

    public int size() {
        return offers.size();
    }

    public MerchantOffer get(int index) {
        return offers.get(index);
    }

    public boolean isEmpty() {
        return offers.isEmpty();
    }
}
