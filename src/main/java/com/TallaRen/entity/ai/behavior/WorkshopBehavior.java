/*
 * Fills the shared template with workshop goals: a close goal, a morning inventory goal, three day
 * goals and its own idle goal at the end. The three trade goals stay on by default.
 */
package com.TallaRen.entity.ai.behavior;

import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.goal.WorkshopBuyMaterialsGoal;
import com.TallaRen.entity.ai.goal.WorkshopCloseGoal;
import com.TallaRen.entity.ai.goal.WorkshopIdleGoal;
import com.TallaRen.entity.ai.goal.WorkshopInventoryGoal;
import com.TallaRen.entity.ai.goal.WorkshopSellProductsGoal;
import com.TallaRen.entity.ai.goal.WorkshopWorkGoal;

import java.util.List;

public class WorkshopBehavior extends AbstractProfessionBehavior {
    @Override
    protected List<Goal> closeGoals() {
        return List.of(
                new WorkshopCloseGoal()
        );
    }

    @Override
    protected List<Goal> morningGoals() {
        return List.of(
                new WorkshopInventoryGoal()
        );
    }

    /**
     * The order here fixes the order in the final list: selling products, then buying materials,
     * then working. All three come after the trade goals and before the evening wander goal.
     */
    @Override
    protected List<Goal> dayGoals() {
        return List.of(
                new WorkshopSellProductsGoal(),
                new WorkshopBuyMaterialsGoal(),
                new WorkshopWorkGoal()
        );
    }

    @Override
    protected Goal idleGoal() {
        return new WorkshopIdleGoal();
    }
}
