/*
 * Merchant events for AIEventBus following the same pattern: each nested class fixes a sub-type
 * joined to "merchant_ai", giving "merchant_ai.trade", "merchant_ai.take_items" and
 * "merchant_ai.patrol". Listeners can subscribe to one sub-type or to "merchant_ai" for all of
 * them. TradeEvent's price can be changed by listeners before the poster reads it back, while
 * take-item amounts and patrol coordinates stay fixed once posted.
 */
package com.TallaRen.event.ai;

import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MerchantAIEvent extends AIEvent {

    public static final String EVENT_TYPE = "merchant_ai";

    private final String subType;

    public static class TradeEvent extends MerchantAIEvent {
        private final Player player;
        private final ItemStack itemStack;
        /**
         * Not final, so a listener can reprice a trade with setPrice and the poster reads the
         * result after post.
         */
        private int price;

        public TradeEvent(SteveEntity entity, Player player, ItemStack itemStack, int price) {
            super(entity, "trade");
            this.player = player;
            this.itemStack = itemStack;
            this.price = price;
        }

        public Player getPlayer() {
            return player;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }
    }

    public static class TakeItemsEvent extends MerchantAIEvent {
        private final int amount;

        public TakeItemsEvent(SteveEntity entity, int amount) {
            super(entity, "take_items");
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }
    }

    public static class PatrolEvent extends MerchantAIEvent {
        /**
         * Patrol target coordinates, kept as doubles so the point need not be a block corner.
         */
        private final double x, y, z;

        public PatrolEvent(SteveEntity entity, double x, double y, double z) {
            super(entity, "patrol");
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }
    }

    protected MerchantAIEvent(SteveEntity entity, String subType) {
        super(entity);
        this.subType = subType;
    }

    @Override
    public String getEventType() {
        // For example, a TakeItemsEvent reports "merchant_ai.take_items", and its "merchant_ai"
        // prefix is what the bus uses for the broader pass.
        return EVENT_TYPE + "." + subType;
    }

    public String getSubType() {
        return subType;
    }
}
