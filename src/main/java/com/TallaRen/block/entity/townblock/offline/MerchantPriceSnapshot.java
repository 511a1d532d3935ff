/*
 * Holds per-merchant buy and sell price maps keyed by item id; both lookups return 0 when the
 * merchant or the item has no entry.
 */
package com.TallaRen.block.entity.townblock.offline;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;

import java.util.Map;

public record MerchantPriceSnapshot(Map<MerchantblockEntity, Map<String, Integer>> buyPrices,
                                    Map<MerchantblockEntity, Map<String, Integer>> sellPrices) {
    public int buyPrice(MerchantblockEntity merchant, String itemId) {
        return buyPrices.getOrDefault(merchant, Map.of()).getOrDefault(itemId, 0);
    }

    public int sellPrice(MerchantblockEntity merchant, String itemId) {
        return sellPrices.getOrDefault(merchant, Map.of()).getOrDefault(itemId, 0);
    }
}
