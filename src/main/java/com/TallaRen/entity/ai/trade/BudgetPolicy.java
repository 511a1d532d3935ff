/*
 * Works out how much of a Steve's money a purchase may use, depending on its type. Essential
 * purchases may use all non-negative money. Other types hold back the food and home-savings
 * reserves, and speculative ones also keep an idle reserve.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.custom.SteveEntity;

public final class BudgetPolicy {

    private BudgetPolicy() {
    }

    public static int spendableMoney(SteveEntity steve, PurchaseType type) {
        if (steve == null) {
            return 0;
        }

        int money = steve.getMoney();
        if (type == PurchaseType.ESSENTIAL) {
            return Math.max(0, money);
        }

        int reserve = AIConfig.BUDGET_FOOD_RESERVE_MONEY + AIConfig.BUDGET_HOME_SAVINGS_RESERVE_MONEY;
        if (type == PurchaseType.SPECULATIVE) {
            // The idle reserve shrinks as the hoarding multiplier grows; for example, 100 divided
            // by a multiplier of 2 adds 50.
            reserve += (int) Math.round(AIConfig.HOARDING_MIN_IDLE_MONEY
                    / PersonalityProfile.of(steve).hoardingTendencyMultiplier());
        }

        return Math.max(0, money - reserve);
    }

    public static int affordableQuantity(SteveEntity steve, PurchaseType type, int unitPrice, int maxQuantity) {
        return TradeTax.maxAffordableQuantity(spendableMoney(steve, type), unitPrice, maxQuantity);
    }
}
