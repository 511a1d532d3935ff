/*
 * Immutable outcome of one trade attempt. skipped records a failed attempt with nothing executed,
 * zero totals and the given reason. completed derives the total from the executed quantity and
 * adds tax to get paidTotal.
 */
package com.TallaRen.entity.ai.trade;

public record TradeResult(
        boolean success,
        int requestedQuantity,
        int executedQuantity,
        int unitPrice,
        int totalPrice,
        int taxAmount,
        int paidTotal,
        String reason
) {
    public static TradeResult skipped(int requestedQuantity, int unitPrice, String reason) {
        return new TradeResult(false, requestedQuantity, 0, unitPrice, 0, 0, 0, reason);
    }

    public static TradeResult completed(int requestedQuantity, int executedQuantity, int unitPrice, int taxAmount) {
        // Success depends on the executed quantity, so 0 executed gives a failure whose reason is
        // still "ok". Example: 3 units at 10 with 3 tax give a total of 30 and paidTotal 33.
        int totalPrice = executedQuantity * unitPrice;
        return new TradeResult(
                executedQuantity > 0,
                requestedQuantity,
                executedQuantity,
                unitPrice,
                totalPrice,
                taxAmount,
                totalPrice + taxAmount,
                "ok"
        );
    }
}
