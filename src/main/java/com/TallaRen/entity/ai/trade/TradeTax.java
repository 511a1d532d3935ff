/*
 * Computes trade tax, rounded up, and the largest quantity whose taxed total fits a budget. It
 * also deposits collected tax into the town block at the merchant block's town position. The
 * overloads without a rate use AIConfig.TRADE_TAX_RATE.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class TradeTax {
    private TradeTax() {}

    public static int taxAmount(int baseTotal) {
        return taxAmount(baseTotal, AIConfig.TRADE_TAX_RATE);
    }

    public static int taxAmount(int baseTotal, double taxRate) {
        if (baseTotal <= 0 || taxRate <= 0.0D) return 0;
        // Tax rounds up. Example: 25 at a rate of 0.1 is 2.5, which becomes 3.
        return (int) Math.ceil(baseTotal * taxRate);
    }

    public static int paidTotal(int baseTotal) {
        return paidTotal(baseTotal, AIConfig.TRADE_TAX_RATE);
    }

    public static int paidTotal(int baseTotal, double taxRate) {
        return baseTotal + taxAmount(baseTotal, taxRate);
    }

    public static void depositToTown(MerchantblockEntity merchantBlock, int taxAmount) {
        // Tax is dropped without error if there is no level, no town position, or no town block
        // entity at that position.
        if (merchantBlock == null || taxAmount <= 0 || merchantBlock.m_58904_() == null) return;
        BlockPos townPos = merchantBlock.getTownPos();
        if (townPos == null) return;
        BlockEntity townEntity = merchantBlock.m_58904_().m_7702_(townPos);
        if (townEntity instanceof TownblockEntity town) town.addMoney(taxAmount);
    }

    public static int maxAffordableQuantity(int funds, int unitPrice, int maxQuantity) {
        return maxAffordableQuantity(funds, unitPrice, maxQuantity, AIConfig.TRADE_TAX_RATE);
    }

    /**
     * Binary search for the largest quantity whose taxed total fits the funds. Example: funds 100,
     * price 30, rate 0.1 and a limit of 5 give 3, since 3 costs 99 and 4 costs 132.
     */
    public static int maxAffordableQuantity(int funds, int unitPrice, int maxQuantity, double taxRate) {
        if (funds <= 0 || unitPrice <= 0 || maxQuantity <= 0) return 0;
        int low = 0;
        int high = maxQuantity;
        while (low < high) {
            // Rounding mid up makes low = mid always move forward, so the loop ends.
            int mid = (low + high + 1) / 2;
            int baseTotal = mid * unitPrice;
            if (paidTotal(baseTotal, taxRate) <= funds) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }
}
