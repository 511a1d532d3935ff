/*
 * Refills the entity's trading money from the home in one tick, asking for the amount stored under
 * TRADE_MONEY_REFILL_REQUEST. It then sets a cooldown whose length depends on whether anything was
 * withdrawn. The request is removed afterwards, so each stored request is served once.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.CurrencyExchange;

public class TradeMoneyRefillTask implements AITask {
    /**
     * At 20 ticks per second, a success blocks the next refill for 10 seconds and a failure for 2
     * minutes.
     */
    private static final int SUCCESS_COOLDOWN_TICKS = 200;
    private static final int FAILURE_COOLDOWN_TICKS = 2400;

    private boolean done;

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("taking_money");
    }

    @Override
    public void tick(SteveEntity steve) {
        int requested = steve.getMemory().get(MemoryKey.TRADE_MONEY_REFILL_REQUEST, Integer.class)
                .orElse(64);
        // Without a stored request 64 is asked for. Math.max keeps the amount at 1 or more, so a
        // stored 0 or -5 asks for 1.
        int taken = CurrencyExchange.takeMoneyFromHome(steve, Math.max(1, requested));
        if (taken > 0) {
            steve.addMoney(taken);
            steve.addActivityLog("trade_money_refilled", taken);
            steve.getMemory().set(MemoryKey.TRADE_MONEY_REFILL_COOLDOWN, true, SUCCESS_COOLDOWN_TICKS);
        } else {
            steve.addActivityLog("trade_money_refill_failed");
            steve.getMemory().set(MemoryKey.TRADE_MONEY_REFILL_COOLDOWN, true, FAILURE_COOLDOWN_TICKS);
        }
        // The request is removed on both outcomes, so the next refill falls back to 64 unless a
        // new request is stored.
        steve.getMemory().remove(MemoryKey.TRADE_MONEY_REFILL_REQUEST);
        AIDebug.log(steve, "trade money refill requested=" + requested
                + " taken=" + taken
                + " money=" + steve.getMoney());
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
