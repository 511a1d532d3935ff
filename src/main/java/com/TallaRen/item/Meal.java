package com.TallaRen.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * A cooked meal: food with nutrition 8 and saturation modifier 0.8, eaten like any other food by
 * players and Steves.
 */
public class Meal extends Item {
    /**
     * All Meals share these same food values; nothing in the constructor varies them per instance.
     */
    public Meal() {
        super(new Properties().m_41489_(new FoodProperties.Builder()
                .m_38760_(8).m_38758_(0.8f).m_38767_()));
    }
}
