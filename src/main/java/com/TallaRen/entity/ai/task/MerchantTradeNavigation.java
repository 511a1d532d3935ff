/*
 * Helpers that let a SteveEntity check whether it is near a merchant block and, if not, start
 * walking there. isCloseEnough measures from the block's centre against a fixed squared threshold.
 * moveTo first picks a standable spot near the block, then hands it to the entity's navigation and
 * marks the entity as moving. A null merchant makes isCloseEnough return false and moveTo return
 * at once.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

final class MerchantTradeNavigation {
    /**
     * Squared threshold, so 16 allows a distance of up to 4 blocks from the block centre.
     */
    private static final double TRADE_DISTANCE_SQR = 16.0D;

    private MerchantTradeNavigation() {
    }

    static boolean isCloseEnough(SteveEntity steve, MerchantblockEntity merchant) {
        if (merchant == null) {
            return false;
        }
        BlockPos pos = merchant.m_58899_();
        // Adding 0.5 to each coordinate measures to the block's centre rather than its corner.
        return steve.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= TRADE_DISTANCE_SQR;
    }

    static void moveTo(SteveEntity steve, MerchantblockEntity merchant) {
        if (merchant == null) {
            return;
        }
        BlockPos target = resolveNavigationPos(steve, merchant.m_58899_());
        PathNavigation navigation = steve.m_21573_();
        if (navigation != null) {
            // Only X and Z get the 0.5 offset, so the entity aims at the centre of the chosen
            // block at its base height.
            navigation.m_26519_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5, 1.0D);
            // The status is set only when a navigation object exists, so a null navigation leaves
            // the status unchanged.
            steve.setStatusKey("moving");
        }
    }

    // Picks a standable spot: the position itself, the one above, then any horizontal neighbour.
    private static BlockPos resolveNavigationPos(SteveEntity steve, BlockPos target) {
        if (canStandAt(steve, target)) {
            return target;
        }
        if (canStandAt(steve, target.m_7494_())) {
            return target.m_7494_();
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos candidate = target.m_121945_(direction);
            if (canStandAt(steve, candidate)) {
                return candidate;
            }
        }
        // If no spot qualifies, the merchant's own position is returned as the target anyway.
        return target;
    }

    // Air at the position with a non-air block beneath it.
    private static boolean canStandAt(SteveEntity steve, BlockPos pos) {
        return steve.m_9236_().m_8055_(pos).m_60795_()
                && !steve.m_9236_().m_8055_(pos.m_7495_()).m_60795_();
    }
}
