/*
 * Static helpers that decide, after a trade attempt, whether selling to merchants should pause and
 * whether another merchant is worth trying. Both cooldown methods set the same memory key for
 * AIConfig.SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS, and both act only on SELL requests.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.custom.SteveEntity;

final class TradeCooldowns {
    private TradeCooldowns() {
    }

    static void applySellFailureCooldown(SteveEntity steve, TradeRequest request, TradeResult result) {
        // Only failed SELL results count; null arguments, successes and BUY requests leave memory
        // untouched.
        if (steve == null || request == null || result == null || result.success() || request.type() != TradeRequest.Type.SELL) {
            return;
        }
        if (shouldCooldownSellFailure(result.reason())) {
            steve.getMemory().set(
                    MemoryKey.SELL_TO_MERCHANT_COOLDOWN,
                    true,
                    AIConfig.SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS);
        }
    }

    /**
     * Unlike the failure path, this checks no reason: any SELL request that found no merchant
     * starts the cooldown.
     */
    static void applyNoMerchantSellCooldown(SteveEntity steve, TradeRequest request) {
        if (steve == null || request == null || request.type() != TradeRequest.Type.SELL) {
            return;
        }
        steve.getMemory().set(
                MemoryKey.SELL_TO_MERCHANT_COOLDOWN,
                true,
                AIConfig.SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS);
    }

    /**
     * A failure caused by the seller's own stock or by an unregistered item returns false, as do
     * null and success. Every other failure returns true.
     */
    static boolean shouldTryAnotherMerchant(TradeResult result) {
        if (result == null || result.success()) {
            return false;
        }
        return switch (result.reason()) {
            case "seller_no_stock", "seller_remove_failed", "unregistered_item" -> false;
            default -> true;
        };
    }

    /**
     * Reasons about the merchant's money, its price list or its capacity trigger the cooldown;
     * every other reason does not.
     */
    private static boolean shouldCooldownSellFailure(String reason) {
        return switch (reason) {
            case "merchant_no_money", "missing_buy_price", "insufficient_stock_or_budget",
                    "merchant_stock_full", "merchant_inventory_full" -> true;
            default -> false;
        };
    }
}
