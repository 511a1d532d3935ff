/*
 * Fills the shared template with merchant goals for close, morning and day. It switches off
 * hoarding and arbitrage trade and keeps food supply.
 */
package com.TallaRen.entity.ai.behavior;

import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.goal.MerchantCloseGoal;
import com.TallaRen.entity.ai.goal.MerchantRestockGoal;
import com.TallaRen.entity.ai.goal.MerchantWorkGoal;

import java.util.List;

public class MerchantBehavior extends AbstractProfessionBehavior {
    @Override protected List<Goal> closeGoals() { return List.of(new MerchantCloseGoal()); }
    @Override protected List<Goal> morningGoals() { return List.of(new MerchantRestockGoal()); }
    @Override protected List<Goal> dayGoals() { return List.of(new MerchantWorkGoal()); }

    /**
     * Returns the same value as the inherited default, so removing this override changes nothing.
     * The two overrides below are the ones that drop goals.
     */
    @Override protected boolean includeFoodSupplyGoal() { return true; }
    @Override protected boolean includeHoardingTradeGoal() { return false; }
    @Override protected boolean includeArbitrageTradeGoal() { return false; }
}
