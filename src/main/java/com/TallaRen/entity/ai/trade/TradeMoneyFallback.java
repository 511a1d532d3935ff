/*
 * Turns a trade that failed for lack of money into a refill request stored in the short-lived
 * memory of the side that could not pay. markFromFailure picks the trader for buyer-side failures
 * and the merchant for merchant_no_money. It estimates the amount needed from the result's price
 * and quantity plus town tax. mark then stores the shortfall against a clamped target, unless a
 * refill cooldown memory is still valid.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.custom.SteveEntity;

public final class TradeMoneyFallback {
    /**
     * Lifetime in ticks of the stored refill request memory.
     */
    private static final int REQUEST_TTL_TICKS = 6000;
    private static final int DEFAULT_REFILL_AMOUNT = 64;
    private static final int MAX_REFILL_AMOUNT = 512;

    private TradeMoneyFallback() {}

    public static boolean needsRefill(String reason) {
        return "buyer_no_money".equals(reason)
                || "buyer_payment_failed".equals(reason)
                || "merchant_no_money".equals(reason);
    }

    public static void markFromFailure(SteveEntity trader, SteveEntity merchant, MerchantblockEntity merchantBlock, TradeRequest request, TradeResult result) {
        if (request == null || result == null || result.success()) return;
        String reason = result.reason();
        if ("buyer_no_money".equals(reason) || "buyer_payment_failed".equals(reason)) {
            mark(trader, requestedMoney(trader, merchantBlock, request, result));
        } else if ("merchant_no_money".equals(reason)) {
            mark(merchant, requestedMoney(merchant, merchantBlock, request, result));
        }
    }

    public static void mark(SteveEntity steve, int desiredMoney) {
        if (steve == null || steve.getMemory().hasValid(MemoryKey.TRADE_MONEY_REFILL_COOLDOWN)) return;
        // The target is clamped to the range 64 to 512. Example: a desired 1000 becomes 512, so a
        // Steve holding 100 gets a request for 412. The shortfall is at least 1 even when the
        // Steve already holds the target.
        int target = Math.max(DEFAULT_REFILL_AMOUNT, Math.min(MAX_REFILL_AMOUNT, desiredMoney));
        int missing = Math.max(1, target - steve.getMoney());
        int existing = steve.getMemory().get(MemoryKey.TRADE_MONEY_REFILL_REQUEST, Integer.class).orElse(0);
        // An open request can only grow, and each update restarts its lifetime. The activity log
        // entry is written only when a new request is created.
        if (existing > 0) {
            steve.getMemory().set(MemoryKey.TRADE_MONEY_REFILL_REQUEST, Math.max(existing, missing), REQUEST_TTL_TICKS);
            return;
        }
        steve.getMemory().set(MemoryKey.TRADE_MONEY_REFILL_REQUEST, missing, REQUEST_TTL_TICKS);
        steve.addActivityLog("trade_money_refill_requested", missing);
    }

    private static int requestedMoney(SteveEntity payer, MerchantblockEntity merchantBlock, TradeRequest request, TradeResult result) {
        int unitPrice = Math.max(0, result.unitPrice());
        int quantity = Math.max(1, result.requestedQuantity());
        // An unknown price falls back to the default amount, and the quantity counts as at least
        // 1. Example: a price of 10, quantity 3 and tax 0.1 give 30 plus 3 tax, so 33, which is
        // then raised to 64.
        int baseTotal = unitPrice > 0 ? unitPrice * quantity : DEFAULT_REFILL_AMOUNT;
        double taxRate = merchantBlock != null ? merchantBlock.getTownTaxRate() : 0.0D;
        int paidTotal = TradeTax.paidTotal(baseTotal, taxRate);
        // The 64 floor applies only when a payer is given.
        return payer != null ? Math.max(DEFAULT_REFILL_AMOUNT, paidTotal) : paidTotal;
    }
}
