/*
 * Per-profession strategy that supplies the goals a SteveEntity pursues at a given day time, plus
 * an optional trade planner.
 */
package com.TallaRen.entity.ai.profession;

import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.trade.TradePlanner;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

public interface ProfessionBehavior {
    List<Goal> getGoals(SteveEntity steve, long dayTime);
    default TradePlanner getTradePlanner() { return TradePlanner.none(); }  // 若无返回默认
}
