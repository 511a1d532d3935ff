/*
 * Takes up to maxCount food items from the home in one tick, starting with the most nutritious
 * kinds. homeFoodsByNutrition builds that order, and tick walks it asking ContainerUtils for
 * whatever is still missing from the limit.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ContainerUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class TakeFoodTask implements AITask {
    private final int maxCount;
    private boolean done;

    public TakeFoodTask(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("taking_item");
    }

    @Override
    public void tick(SteveEntity steve) {
        int taken = 0;
        // Each request asks only for the remainder. With maxCount 10 and 6 of the best food taken,
        // the next kind is asked for 4; a maxCount of 0 or less takes nothing.
        for (Item item : homeFoodsByNutrition(steve).keySet()) {
            if (taken >= maxCount) {
                break;
            }
            taken += ContainerUtils.takeItemsFromHome(steve, item, maxCount - taken);
        }
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    /**
     * Totals food counts per item across the home's stacks, then orders the items by
     * FoodPolicy.nutrition, highest first. Items with equal nutrition keep the order in which they
     * were first met, because the sort over the ordered entry stream is stable. tick uses only the
     * keys.
     */
    private Map<Item, Integer> homeFoodsByNutrition(SteveEntity steve) {
        Map<Item, Integer> foods = new LinkedHashMap<>();
        for (ItemStack stack : ContainerUtils.getStacksInHome(steve)) {
            if (FoodPolicy.isFood(stack)) {
                foods.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
            }
        }
        return foods.entrySet().stream()
                .sorted(Map.Entry.<Item, Integer>comparingByKey(
                        Comparator.comparingInt((Item item) -> FoodPolicy.nutrition(item)).reversed()))
                .collect(LinkedHashMap::new, (map, entry) -> map.put(entry.getKey(), entry.getValue()), HashMap::putAll);
    }
}
