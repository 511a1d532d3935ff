/*
 * Thin static wrappers over the Steve's navigation that aim at the horizontal centre of a block
 * (x+0.5, z+0.5) while keeping its base y.
 */
package com.TallaRen.utils;

import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.BlockPos;

public class NavigationUtils {

    /**
     * Returns whether a path was started.
     */
    public static boolean moveToTarget(SteveEntity steve, BlockPos target, double speed) {
        return steve.m_21573_().m_26519_(
                target.m_123341_() + 0.5,
                target.m_123342_(),
                target.m_123343_() + 0.5,
                speed
        );
    }

    public static boolean isNavigationDone(SteveEntity steve) {
        return steve.m_21573_().m_26571_();
    }

    public static void stopNavigation(SteveEntity steve) {
        steve.m_21573_().m_26573_();
    }

    /**
     * Squared distance, so compare it with squared thresholds, e.g. 4 for 2 blocks.
     */
    public static double distanceToSqr(SteveEntity steve, BlockPos target) {
        return steve.m_20275_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5);
    }
}
