/*
 * Farming events for AIEventBus in which each nested class fixes a sub-type that getEventType
 * joins to "farm_ai". This gives "farm_ai.harvest", "farm_ai.plant" and "farm_ai.check_mature", so
 * a listener can subscribe to one action, or to all of them under "farm_ai" through the bus's
 * prefix pass. The constructor is protected, so instances come from subclasses such as the nested
 * ones. CheckMatureEvent's maturity flag can be changed, which lets listeners alter the answer the
 * poster reads back after post returns.
 */
package com.TallaRen.event.ai;

import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.BlockPos;

public class FarmAIEvent extends AIEvent {

    /**
     * Also the key a listener registers under to receive every farm sub-type.
     */
    public static final String EVENT_TYPE = "farm_ai";

    private final String subType;

    public static class HarvestEvent extends FarmAIEvent {
        private final BlockPos cropPos;
        private final String cropType;

        public HarvestEvent(SteveEntity entity, BlockPos cropPos, String cropType) {
            super(entity, "harvest");
            this.cropPos = cropPos;
            this.cropType = cropType;
        }

        public BlockPos getCropPos() {
            return cropPos;
        }

        public String getCropType() {
            return cropType;
        }
    }

    public static class PlantEvent extends FarmAIEvent {
        private final BlockPos cropPos;
        private final String cropType;

        public PlantEvent(SteveEntity entity, BlockPos cropPos, String cropType) {
            super(entity, "plant");
            this.cropPos = cropPos;
            this.cropType = cropType;
        }

        public BlockPos getCropPos() {
            return cropPos;
        }

        public String getCropType() {
            return cropType;
        }
    }

    public static class CheckMatureEvent extends FarmAIEvent {
        private final BlockPos cropPos;
        private final String cropType;
        /**
         * The only non-final field: it starts with the poster's value, any listener may overwrite
         * it with setMature, and the poster sees the last value set.
         */
        private boolean isMature;

        public CheckMatureEvent(SteveEntity entity, BlockPos cropPos, String cropType, boolean isMature) {
            super(entity, "check_mature");
            this.cropPos = cropPos;
            this.cropType = cropType;
            this.isMature = isMature;
        }

        public BlockPos getCropPos() {
            return cropPos;
        }

        public String getCropType() {
            return cropType;
        }

        public boolean isMature() {
            return isMature;
        }

        public void setMature(boolean mature) {
            this.isMature = mature;
        }
    }

    protected FarmAIEvent(SteveEntity entity, String subType) {
        super(entity);
        this.subType = subType;
    }

    @Override
    public String getEventType() {
        // For example, a PlantEvent reports "farm_ai.plant"; this string is the key the bus looks
        // up first.
        return EVENT_TYPE + "." + subType;
    }

    public String getSubType() {
        return subType;
    }
}
