/*
 * Gives a guard a single patrol goal for any entity and time. It has none of the template's close,
 * morning, trade, wander or idle goals.
 */
package com.TallaRen.entity.ai.behavior;

import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.goal.GuardPatrolGoal;
import com.TallaRen.entity.ai.profession.ProfessionBehavior;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

public class GuardBehavior implements ProfessionBehavior {
    @Override
    public List<Goal> getGoals(SteveEntity steve, long time) {
        return List.of(
                new GuardPatrolGoal()
        );
    }
}
