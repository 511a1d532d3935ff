/*
 * Fills the shared template with farming goals: storing inventory at close, an inventory goal in
 * the morning, and trade, field work and patrol in the day. All three trade goals keep their
 * default on setting.
 */
package com.TallaRen.entity.ai.behavior;

import com.TallaRen.entity.ai.goal.FarmerInventoryGoal;
import com.TallaRen.entity.ai.goal.FarmerPatrolGoal;
import com.TallaRen.entity.ai.goal.FarmerTradeGoal;
import com.TallaRen.entity.ai.goal.FarmerWorkGoal;
import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.goal.StoreInventoryGoal;
import com.TallaRen.entity.ai.trade.FarmerTradePlanner;
import com.TallaRen.entity.ai.trade.TradePlanner;

import java.util.List;

public class FarmerBehavior extends AbstractProfessionBehavior {
    /**
     * Static, so every FarmerBehavior, and so every farmer, returns this same planner object. Any
     * state it keeps is shared among them.
     */
    private static final TradePlanner TRADE_PLANNER = new FarmerTradePlanner();

    @Override protected List<Goal> closeGoals() { return List.of(new StoreInventoryGoal()); }
    @Override protected List<Goal> morningGoals() { return List.of(new FarmerInventoryGoal()); }
    /**
     * This order carries into the final list, after the trade goals: farmer trade, then work, then
     * patrol.
     */
    @Override protected List<Goal> dayGoals() {
        return List.of(
                new FarmerTradeGoal(),
                new FarmerWorkGoal(),
                new FarmerPatrolGoal()
        );
    }

    @Override
    public TradePlanner getTradePlanner() { return TRADE_PLANNER; }
}
