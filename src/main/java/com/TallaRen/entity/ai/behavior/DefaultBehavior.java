/*
 * Gives every entity the same three goals, food supply, evening wander and idle, whatever the
 * entity and time passed in. It does not use the template, so there are no close, morning, day or
 * trade goals.
 */
package com.TallaRen.entity.ai.behavior;

import com.TallaRen.entity.ai.goal.EveningWanderGoal;
import com.TallaRen.entity.ai.goal.FoodSupplyGoal;
import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.goal.Goals;
import com.TallaRen.entity.ai.profession.ProfessionBehavior;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

public class DefaultBehavior implements ProfessionBehavior {
    @Override
    public List<Goal> getGoals(SteveEntity steve, long time) {
        return List.of(
                new FoodSupplyGoal(),
                new EveningWanderGoal(),
                new Goals.IdleGoal()
        );
    }
}
