/*
 * Sends an entity to buy food between 1000 and 12000, after the morning container check if it is
 * still before 2000, and not while the food-buy cooldown is active. Merchants qualify only when
 * hunger drops below 6, while others defer to FoodPolicy.needsFood. If no food can be chosen, the
 * unmet demand is recorded and may set a cooldown instead of starting. The plan moves to the best
 * merchant for the chosen food and runs one FoodTradeTask.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.FoodTradeTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public class FoodSupplyGoal implements Goal {
    /**
     * Merchants shop for food only at hunger 5 or less, not on the ordinary FoodPolicy rule.
     */
    private static final int MERCHANT_EMERGENCY_HUNGER_THRESHOLD = 6;
    /**
     * This pauses further start checks after an unavailable-food signal, so the demand is not
     * recorded again every check.
     */
    private static final int UNAVAILABLE_FOOD_SIGNAL_COOLDOWN_TICKS = 1200;

    @Override
    public String id() {
        return "food_supply";
    }

    @Override
    public int priority() {
        return 340;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        if (!(time >= 1000L && time < 12000L)) {
            return false;
        }

        // Between 1000 and 2000, food buying waits for the morning container check.
        if (time < 2000L && !steve.hasCheckedContainerToday()) {
            return false;
        }

        if (steve.getMemory().hasValid(MemoryKey.FOOD_BUY_COOLDOWN)) {
            return false;
        }

        if (!needsFoodForRole(steve)) {
            return false;
        }

        if (FoodPolicy.chooseFoodToBuy(steve) != null) {
            return true;
        }

        if (FoodPolicy.recordUnavailableFoodDemand(steve)) {
            // The cooldown is set only when recordUnavailableFoodDemand returns true, and canStart
            // returns false either way.
            steve.getMemory().set(MemoryKey.FOOD_BUY_COOLDOWN, true, UNAVAILABLE_FOOD_SIGNAL_COOLDOWN_TICKS);
        }

        return false;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        BlockPos merchantPos = bestMerchantPos(steve);

        if (merchantPos != null) {
            tasks.add(new MoveToTask(merchantPos));
        }

        tasks.add(new FoodTradeTask());
        return Plan.of(tasks);
    }

    private BlockPos bestMerchantPos(SteveEntity steve) {
        // The food choice is made again at plan time. There is no fallback to a remembered
        // merchant, so a null choice or no suitable merchant leaves the plan without a move.
        FoodPolicy.FoodBuyChoice choice = FoodPolicy.chooseFoodToBuy(steve);
        MerchantblockEntity merchant = choice != null
                ? MerchantFinder.findBestMerchantBlock(
                        steve,
                        TradeRequest.buy(choice.item(), 1)
                )
                : null;

        return merchant != null ? merchant.m_58899_() : null;
    }

    private boolean needsFoodForRole(SteveEntity steve) {
        // The profession is parsed from its stored string on every call.
        if (Profession.fromString(steve.getProfession()) == Profession.MERCHANT) {
            return steve.getHunger() < MERCHANT_EMERGENCY_HUNGER_THRESHOLD;
        }

        return FoodPolicy.needsFood(steve);
    }
}
