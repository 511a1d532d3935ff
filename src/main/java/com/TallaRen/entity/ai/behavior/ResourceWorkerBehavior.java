/*
 * Fills the shared template with resource-worker goals for morning inventory, closing and selling
 * products, and swaps in its own idle goal. The three trade goals stay on by default.
 */
package com.TallaRen.entity.ai.behavior;

import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.goal.ResourceCloseGoal;
import com.TallaRen.entity.ai.goal.ResourceIdleGoal;
import com.TallaRen.entity.ai.goal.ResourceInventoryGoal;
import com.TallaRen.entity.ai.goal.ResourceSellProductsGoal;

import java.util.List;

public class ResourceWorkerBehavior extends AbstractProfessionBehavior {
    @Override
    protected List<Goal> morningGoals() {
        return List.of(new ResourceInventoryGoal());
    }

    @Override
    protected List<Goal> closeGoals() {
        return List.of(new ResourceCloseGoal());
    }

    @Override
    protected List<Goal> dayGoals() {
        return List.of(new ResourceSellProductsGoal());
    }

    /**
     * The template places this goal last, after the evening wander goal, in place of the generic
     * idle goal.
     */
    @Override
    protected Goal idleGoal() {
        return new ResourceIdleGoal();
    }
}
