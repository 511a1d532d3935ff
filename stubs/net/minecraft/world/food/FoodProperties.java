// Stand-in for Minecraft 1.20.1's FoodProperties: only the members TallaRen uses.
package net.minecraft.world.food;

/**
 * Holds food values set through the chained Builder. This stub gives back only nutrition, while
 * Minecraft's class also exposes the saturation modifier and the always-eat flag.
 */
public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;

    private FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
    }

    public int m_38744_() { // getNutrition
        return nutrition;
    }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;

        public Builder m_38760_(int nutrition) { // nutrition
            this.nutrition = nutrition;
            return this;
        }

        public Builder m_38758_(float saturationModifier) { // saturationMod
            this.saturationModifier = saturationModifier;
            return this;
        }

        public Builder m_38765_() { // alwaysEat
            this.canAlwaysEat = true;
            return this;
        }

        public FoodProperties m_38767_() { // build
            return new FoodProperties(nutrition, saturationModifier, canAlwaysEat);
        }
    }
}
