/*
 * Daytime trade goal driven by HoardingStrategy. canStart applies a config switch, a 6000–12000
 * time window and a cooldown memory, then asks the strategy for an opportunity. When it finds
 * none, it logs a "hoarding_skipped" activity at most once per log cooldown. createPlan asks the
 * strategy again and builds the trip: for a sell, it first fetches any shortfall from home, then
 * walks to the merchant and runs the trade task.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.HoardingTradeTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.TakeItemTask;
import com.TallaRen.entity.ai.trade.HoardingStrategy;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ContainerUtils;
import com.TallaRen.utils.InventoryUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class HoardingTradeGoal implements Goal {
    /**
     * Lifetime stored with the skip-log memory flag; while that flag is valid, no further skip
     * entries are written.
     */
    private static final int DECISION_LOG_COOLDOWN_TICKS = 6000;

    @Override
    public String id() {
        return "hoarding_trade";
    }

    @Override
    public int priority() {
        return 320;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        // Cheap gates come first so the strategy search runs only when trading is enabled, the
        // time is in [6000, 12000) and no trade cooldown is active.
        if (!AIConfig.HOARDING_STRATEGY_ENABLED
                || time < 6000L
                || time >= 12000L
                || steve.getMemory().hasValid(MemoryKey.HOARDING_TRADE_COOLDOWN)) {
            return false;
        }

        HoardingStrategy.Opportunity opportunity = HoardingStrategy.findOpportunity(steve);
        if (opportunity != null) {
            return true;
        }

        // Rate-limits the skip log: many failed checks in a row write one entry, then set the flag
        // for DECISION_LOG_COOLDOWN_TICKS before another can be written.
        if (!steve.getMemory().hasValid(MemoryKey.HOARDING_DECISION_LOG_COOLDOWN)) {
            steve.addActivityLog("hoarding_skipped");
            steve.getMemory().set(MemoryKey.HOARDING_DECISION_LOG_COOLDOWN, true, DECISION_LOG_COOLDOWN_TICKS);
        }
        return false;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        // The opportunity is searched again rather than carried over from canStart, so it can
        // differ or vanish; a null result gives an empty plan.
        HoardingStrategy.Opportunity opportunity = HoardingStrategy.findOpportunity(steve);
        if (opportunity == null) {
            return Plan.empty();
        }

        List<AITask> tasks = new ArrayList<>();
        // For a sell, only the shortfall is fetched: quantity 10 with 3 carried needs 7 from home.
        // The home trip is added only if home is known and its containers hold at least one
        // matching item.
        if (opportunity.request().type() == TradeRequest.Type.SELL) {
            int carried = InventoryUtils.getCount(steve, opportunity.stack());
            int neededFromHome = Math.max(0, opportunity.quantity() - carried);
            BlockPos homePos = Goals.memoryPos(steve, MemoryKey.HOME_POS);
            if (neededFromHome > 0 && homePos != null
                    && ContainerUtils.getItemCountInHome(steve, opportunity.stack()) > 0) {
                tasks.add(new MoveToTask(homePos));
                tasks.add(new TakeItemTask(TakeItemTask.Source.HOME, opportunity.stack(), neededFromHome));
            }
        }

        // Every non-empty plan ends at the merchant's position with the trade task, whether or not
        // a home fetch came first.
        tasks.add(new MoveToTask(opportunity.merchantPos()));
        tasks.add(new HoardingTradeTask(opportunity));
        return Plan.of(tasks);
    }
}
