/*
 * Deposits Steve's money balance, then the currency items he carries, into the home container in
 * one tick, then ends.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.CurrencyExchange;

/**
 * 将 Steve 携带的金钱和货币物品存入家容器。
 */
public class PutMoneyTask implements AITask {
    private boolean done;

    /**
     * 重置状态并设置状态键。
     */
    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("putting_money");
    }

    /**
     * 将金钱存入家，扣除已存入的金额，并存入携带的货币物品。
     */
    @Override
    public void tick(SteveEntity steve) {
        int money = steve.getMoney();
        // storeMoneyToHome can store less than offered; only the stored amount is deducted, so the
        // rest stays with Steve.
        int stored = CurrencyExchange.storeMoneyToHome(steve, money);
        if (stored > 0) {
            steve.removeMoney(stored);
        }
        // Carried currency items are handled apart from the money balance; their count is used
        // only in the debug log.
        int storedCarriedCurrency = CurrencyExchange.storeCarriedCurrencyToHome(steve);
        AIDebug.log(steve, "put money start=" + money + " stored=" + stored
                + " storedCarriedCurrencyItems=" + storedCarriedCurrency
                + " remainMoney=" + steve.getMoney());
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
