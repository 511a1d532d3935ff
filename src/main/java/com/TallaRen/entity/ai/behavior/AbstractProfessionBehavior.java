/*
 * Builds a profession's goal list from a fixed template. getGoals is final, so a subclass can only
 * override the hook methods: it fills the close, morning and day slots, switches any of the three
 * trade goals off, and picks the idle goal that always ends the list. The goals the template
 * itself adds are new instances on every call.
 */
package com.TallaRen.entity.ai.behavior;

import com.TallaRen.entity.ai.goal.ArbitrageTradeGoal;
import com.TallaRen.entity.ai.goal.EveningWanderGoal;
import com.TallaRen.entity.ai.goal.FoodSupplyGoal;
import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.goal.Goals;
import com.TallaRen.entity.ai.goal.HoardingTradeGoal;
import com.TallaRen.entity.ai.goal.HomeCleanupGoal;
import com.TallaRen.entity.ai.goal.TradeMoneyRefillGoal;
import com.TallaRen.entity.ai.profession.ProfessionBehavior;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProfessionBehavior implements ProfessionBehavior {
    @Override
    public final List<Goal> getGoals(SteveEntity steve, long time) {
        // An ArrayList is needed because the hooks return List.of lists, which are immutable and
        // cannot be appended to. Neither steve nor time is read, so the result depends only on the
        // subclass. The order of the adds is the order callers receive.
        List<Goal> goals = new ArrayList<>();
        goals.addAll(closeGoals());
        goals.add(new HomeCleanupGoal());
        goals.addAll(morningGoals());
        goals.add(new TradeMoneyRefillGoal());
        if (includeFoodSupplyGoal()) goals.add(new FoodSupplyGoal());
        if (includeHoardingTradeGoal()) goals.add(new HoardingTradeGoal());
        if (includeArbitrageTradeGoal()) goals.add(new ArbitrageTradeGoal());
        goals.addAll(dayGoals());
        goals.add(new EveningWanderGoal());
        goals.add(idleGoal());
        return goals;
    }

    protected List<Goal> closeGoals() { return List.of(); }
    protected List<Goal> morningGoals() { return List.of(); }
    protected List<Goal> dayGoals() { return List.of(); }

    /**
     * All three trade goals default to on, so a subclass must override a switch to drop one.
     */
    protected boolean includeFoodSupplyGoal() { return true; }
    protected boolean includeHoardingTradeGoal() { return true; }
    protected boolean includeArbitrageTradeGoal() { return true; }

    protected Goal idleGoal() { return new Goals.IdleGoal(); }
}
