/*
 * Plans a buy-then-sell round trip between two merchants when ArbitrageStrategy reports an
 * opportunity. The goal is allowed only when the config flag is on, between 6000 and 11000, and
 * with no active cooldown in memory.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.ArbitrageTradeTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.trade.ArbitrageStrategy;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

public class ArbitrageTradeGoal implements Goal {
    @Override
    public String id() {
        return "arbitrage_trade";
    }

    @Override
    public int priority() {
        return 260;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        // findOpportunity is called here and again in createPlan, so the second lookup can differ
        // from the one that allowed the start.
        return AIConfig.ARBITRAGE_ENABLED
                && time >= 6000L
                && time < 11000L
                && !steve.getMemory().hasValid(MemoryKey.ARBITRAGE_TRADE_COOLDOWN)
                && ArbitrageStrategy.findOpportunity(steve) != null;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        ArbitrageStrategy.Opportunity opportunity = ArbitrageStrategy.findOpportunity(steve);

        // If the opportunity disappeared between the start check and planning, an empty plan is
        // returned instead of moving anywhere.
        if (opportunity == null) {
            return Plan.empty();
        }

        // The order matters. It walks to the buy merchant, buys, walks to the sell merchant, then
        // sells, and both trade tasks share the same opportunity record.
        return Plan.of(List.of(
                new MoveToTask(opportunity.buyMerchantPos()),
                new ArbitrageTradeTask(opportunity, ArbitrageTradeTask.Phase.BUY),
                new MoveToTask(opportunity.sellMerchantPos()),
                new ArbitrageTradeTask(opportunity, ArbitrageTradeTask.Phase.SELL)
        ));
    }
}
