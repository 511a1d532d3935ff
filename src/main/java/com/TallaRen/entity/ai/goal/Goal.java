/*
 * Contract for each behaviour: an id, a priority, start and continue checks, and a plan factory.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.custom.SteveEntity;

public interface Goal {
    String id();

    int priority();

    boolean canStart(SteveEntity steve, long time);

    boolean canContinue(SteveEntity steve);

    Plan createPlan(SteveEntity steve);
}
