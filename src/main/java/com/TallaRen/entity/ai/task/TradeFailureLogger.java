/*
 * Writes failed trades into the entity's activity log as a failure key, the item's registry id, a
 * quantity and a short reason key. log takes the quantity and reason from a TradeResult.
 * logNoMerchant uses the request's own quantity with the fixed reason no_merchant, and reasonKey
 * folds raw reasons into fewer keys.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.registries.BuiltInRegistries;

final class TradeFailureLogger {
    private TradeFailureLogger() {
    }

    static void log(SteveEntity steve, TradeRequest request, TradeResult result) {
        if (steve == null || request == null || result == null || result.success()) {
            return;
        }
        // Any request type other than BUY is logged as a sell failure.
        steve.addActivityLog(
                request.type() == TradeRequest.Type.BUY ? "trade_buy_failed" : "trade_sell_failed",
                BuiltInRegistries.f_257033_.m_7981_(request.item()).toString(),
                result.requestedQuantity(),
                reasonKey(result.reason()));
    }

    static void logNoMerchant(SteveEntity steve, TradeRequest request) {
        if (steve == null || request == null) {
            return;
        }
        // Here the quantity comes from request.quantity(), since there is no TradeResult when no
        // merchant was found.
        steve.addActivityLog(
                request.type() == TradeRequest.Type.BUY ? "trade_buy_failed" : "trade_sell_failed",
                BuiltInRegistries.f_257033_.m_7981_(request.item()).toString(),
                request.quantity(),
                "no_merchant");
    }

    /**
     * Maps raw reasons to log keys. buyer_no_money becomes no_money and seller_no_stock becomes
     * no_stock. unregistered_item, null and blank all become unknown, and reasons not listed pass
     * through unchanged.
     */
    private static String reasonKey(String reason) {
        if (reason == null) {
            return "unknown";
        }
        return switch (reason) {
            case "unregistered_item" -> "unknown";
            case "buyer_payment_failed", "buyer_no_money" -> "no_money";
            case "seller_remove_failed", "seller_no_stock" -> "no_stock";
            case "merchant_remove_failed", "merchant_no_stock" -> "merchant_no_stock";
            case "merchant_no_money" -> "merchant_no_money";
            case "missing_buy_price", "missing_sell_price" -> "no_price";
            case "insufficient_stock_or_budget" -> "insufficient_stock_or_budget";
            case "insufficient_funds_or_stock" -> "insufficient_funds_or_stock";
            case "reverse_trade_loop" -> "reverse_trade_loop";
            case "merchant_stock_full" -> "merchant_stock_full";
            case "merchant_inventory_full" -> "merchant_inventory_full";
            default -> reason.isBlank() ? "unknown" : reason;
        };
    }
}
