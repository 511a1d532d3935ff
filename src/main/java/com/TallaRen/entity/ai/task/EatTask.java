/*
 * Spends 30 ticks eating, then consumes one item chosen by FoodPolicy and adds its nutrition to
 * hunger; the task also reports done as soon as hunger reaches 20.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

public class EatTask implements AITask {
    private boolean done = false;
    private int eatTicks = 0;
    private static final int EAT_DURATION = 30;
    private SteveEntity steve;

    @Override
    public void start(SteveEntity steve) {
        this.steve = steve;
        this.done = false;
        this.eatTicks = 0;
        steve.setStatusKey("eating");
    }

    @Override
    public void tick(SteveEntity steve) {
        this.steve = steve;
        eatTicks++;
        if (eatTicks >= EAT_DURATION) {
            eat(steve);
            done = true;
            steve.setStatusKey("full");
        }
    }

    private void eat(SteveEntity steve) {
        ItemStack food = FoodPolicy.bestFoodToEat(steve);
        // When m_41619_() is true, nothing is eaten, yet tick still ends the task and sets the
        // status to full.
        if (!food.m_41619_()) {
            FoodProperties props = food.m_41720_().m_41473_();
            // Food without FoodProperties counts as 1, and the Math.max below lifts a 0 to 1, so
            // each bite adds hunger.
            int nutrition = props != null ? props.m_38744_() : 1;
            food.m_41774_(1);
            // The shrunk stack belongs to the cached list, so the list goes back through
            // setInventory, which drops it when empty and resyncs the tag, as tryEatFood does.
            steve.setInventory(new java.util.ArrayList<>(steve.getInventory()));
            steve.addHunger(Math.max(1, nutrition));
        }
    }

    @Override
    public boolean isDone() {
        // The entity is kept from start and tick because isDone receives none; before start it is
        // null and only the flag counts.
        return done || (steve != null && steve.getHunger() >= 20);
    }
}
