/*
 * Refuses a trade when the same trader, merchant and item had a trade in the opposite direction
 * within a configured number of ticks. record stores the game time of each completed trade on the
 * merchant block under its direction. isBlocked reads the time stored for the opposite direction
 * and compares it with the current time.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;

import java.util.UUID;

public final class TradeLoopGuard {
    public static final String BLOCKED_REASON = "reverse_trade_loop";

    private TradeLoopGuard() {}

    public static boolean isBlocked(
            MerchantblockEntity merchantBlock,
            UUID traderId,
            UUID merchantId,
            String itemId,
            TradeRequest.Type requestType,
            long gameTime
    ) {
        if (merchantBlock == null || traderId == null || merchantId == null || itemId == null || requestType == null) return false;
        int windowTicks = AIConfig.TRADE_REVERSE_LOOP_BLOCK_TICKS;
        // A window of zero or less turns the guard off.
        if (windowTicks <= 0) return false;
        TradeRequest.Type opposite = opposite(requestType);
        long lastOppositeTrade = merchantBlock.getRecentTradeLoopTime(traderId, merchantId, itemId, opposite);
        // A negative stored time means there is no record, and a stored time later than gameTime
        // is ignored. Example: with a window of 100 and a last sell at tick 1000, a buy at 1050 is
        // blocked and a buy at 1100 is allowed.
        return lastOppositeTrade >= 0L && gameTime - lastOppositeTrade >= 0L && gameTime - lastOppositeTrade < windowTicks;
    }

    public static void record(
            MerchantblockEntity merchantBlock,
            UUID traderId,
            UUID merchantId,
            String itemId,
            TradeRequest.Type requestType,
            long gameTime
    ) {
        if (merchantBlock == null || traderId == null || merchantId == null || itemId == null || requestType == null) return;
        merchantBlock.recordRecentTradeLoopTime(traderId, merchantId, itemId, requestType, gameTime);
    }

    public static TradeRequest.Type opposite(TradeRequest.Type type) {
        // Every type other than BUY maps to BUY.
        return type == TradeRequest.Type.BUY ? TradeRequest.Type.SELL : TradeRequest.Type.BUY;
    }
}
