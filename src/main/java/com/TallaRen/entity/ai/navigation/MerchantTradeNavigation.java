/*
 * Holds the reach check and the walk command shared by trade tasks that target a merchant block.
 * Both take the merchant block entity and do nothing useful on null: isCloseEnough returns false,
 * moveTo returns without moving.
 */
package com.TallaRen.entity.ai.navigation;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

/** Shared movement/interaction-distance rules for merchant-block trade tasks. */
public final class MerchantTradeNavigation {
    /**
     * Limit compared against the m_20275_ value measured to the merchant block's centre.
     */
    private static final double TRADE_DISTANCE_SQR = 16.0D;

    private MerchantTradeNavigation() { }

    public static boolean isCloseEnough(SteveEntity steve, MerchantblockEntity merchant) {
        if (merchant == null) return false;
        BlockPos pos = merchant.m_58899_();
        // The +0.5 offsets measure to the block centre: a merchant at (10, 64, -3) is measured at
        // (10.5, 64.5, -2.5).
        return steve.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= TRADE_DISTANCE_SQR;
    }

    public static void moveTo(SteveEntity steve, MerchantblockEntity merchant) {
        if (merchant == null) return;
        // Paths toward a standable point near the merchant instead of into the block itself.
        BlockPos target = NavigationTargetResolver.resolve(steve, merchant.m_58899_());
        PathNavigation nav = steve.m_21573_();
        // No command is issued when navigation is missing or m_26572_ is true, and the status key
        // then stays unchanged.
        if (nav == null || nav.m_26572_()) return;
        // Y has no 0.5 offset because the resolved target is a standing block, not a block centre.
        nav.m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, 1.0D);
        steve.setStatusKey("moving");
    }
}
