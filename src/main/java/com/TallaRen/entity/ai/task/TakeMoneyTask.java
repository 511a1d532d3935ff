/*
 * Withdraws up to maxCount money from the home in one tick, credits the amount withdrawn to the
 * entity, and logs the target, the amount and the new balance.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.CurrencyExchange;

public class TakeMoneyTask implements AITask {
    private final int maxCount;
    private boolean done;

    public TakeMoneyTask(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("taking_money");
    }

    @Override
    public void tick(SteveEntity steve) {
        int taken = CurrencyExchange.takeMoneyFromHome(steve, maxCount);
        // Money is credited only when something was withdrawn, so a zero result leaves the balance
        // unchanged.
        if (taken > 0) {
            steve.addMoney(taken);
        }
        AIDebug.log(steve, "取钱 目标数量=" + maxCount + " 实际取出=" + taken + " 当前金钱=" + steve.getMoney());
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
