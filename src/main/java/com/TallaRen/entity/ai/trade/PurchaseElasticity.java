/*
 * Scales a desired purchase quantity by comparing the current price with a reference price, so the
 * buyer takes less when the price is high and more when it is low. adjustBuyQuantity looks up the
 * merchant's current sell price and average sell price for the item and passes them to
 * adjustQuantity.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;

public final class PurchaseElasticity {
    private PurchaseElasticity() {}

    public static int adjustQuantity(int idealQuantity, int currentPrice, double referencePrice, PurchaseType type) {
        // If any input is zero or negative, no scaling happens, and a negative ideal quantity
        // becomes 0.
        if (idealQuantity <= 0 || currentPrice <= 0 || referencePrice <= 0.0D) return Math.max(0, idealQuantity);
        double ratio = (double) currentPrice / referencePrice;
        double multiplier = 1.0D;
        if (ratio > 1.0D) {
            // Example: a price of 15 against a reference of 10 gives ratio 1.5 and pressure 0.5,
            // so the multiplier drops by half the configured reduction. Pressure stops rising once
            // the price reaches double the reference.
            double pressure = Math.min(1.0D, ratio - 1.0D);
            multiplier -= AIConfig.PURCHASE_ELASTICITY_HIGH_PRICE_REDUCTION * pressure;
        } else if (ratio < 1.0D) {
            double bargain = Math.min(1.0D, 1.0D - ratio);
            multiplier += AIConfig.PURCHASE_ELASTICITY_LOW_PRICE_BONUS * bargain;
        }
        int adjusted = (int) Math.round(idealQuantity * multiplier);
        // Only ESSENTIAL purchases keep at least one unit when the multiplier rounds down to zero;
        // the other types can fall to zero.
        int minimum = type == PurchaseType.ESSENTIAL && idealQuantity > 0 ? 1 : 0;
        return Math.max(minimum, adjusted);
    }

    public static int adjustBuyQuantity(int idealQuantity, MerchantblockEntity merchant, String itemId, PurchaseType type) {
        if (merchant == null || itemId == null) return Math.max(0, idealQuantity);
        // If the item has no sell price, this yields 0, and adjustQuantity then returns the ideal
        // quantity unchanged.
        int currentPrice = merchant.getSellPrices().getOrDefault(itemId, 0);
        double referencePrice = merchant.getAverageSellPrice(itemId);
        return adjustQuantity(idealQuantity, currentPrice, referencePrice, type);
    }
}
