/*
 * Drives one Steve toward a block. setTarget stores the goal and resets the counters,
 * startNavigation asks NavigationUtils to path there, and checkNavigationStatus is polled to
 * report arrival, restart a finished path, or give up. stopNavigation also halts the current path,
 * while reset only clears this helper's state.
 */
package com.TallaRen.utils;

import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.BlockPos;

public class NavigationHelper {
    private final SteveEntity steve;
    private BlockPos targetPos;
    private double speed;
    /**
     * Countdown starting at 200, decremented once per status check in which the path is still
     * running.
     */
    private int navigationTimeout;
    private int navigationAttempts;
    private final int maxNavigationAttempts = 3;

    public NavigationHelper(SteveEntity steve) {
        this.steve = steve;
        this.navigationTimeout = 200;
        this.navigationAttempts = 0;
    }

    public void setTarget(BlockPos targetPos, double speed) {
        this.targetPos = targetPos;
        this.speed = speed;
        this.navigationAttempts = 0;
        this.navigationTimeout = 200;
    }

    public boolean startNavigation() {
        if (targetPos == null) {
            return false;
        }

        boolean started = NavigationUtils.moveToTarget(steve, targetPos, speed);

        // A successful start clears the failure count, so only consecutive failed starts count
        // toward the limit of 3.
        if (started) {
            navigationAttempts = 0;
            System.out.println(steve.getSteveName() + " 开始导航到: " + targetPos);
        } else {
            navigationAttempts++;
            System.out.println(steve.getSteveName() + " 导航失败: " + targetPos +
                    " (尝试 " + navigationAttempts + "/" + maxNavigationAttempts + ")");
        }

        return started;
    }

    // 返回值: -1 无目标, 0 导航中, 1 已到达, 2 多次失败, 3 超时
    public int checkNavigationStatus() {
        if (targetPos == null) {
            return -1;
        }

        double distance = NavigationUtils.distanceToSqr(steve, targetPos);
        // The squared distance is measured to the block's centre, so 4 means within 2 blocks.
        if (distance <= 4) {
            System.out.println(steve.getSteveName() + " 到达目标: " + targetPos);
            return 1;
        }

        // The path ended without arrival, so it is restarted while fewer than 3 consecutive starts
        // have failed. The timeout is not decremented on these checks.
        if (NavigationUtils.isNavigationDone(steve)) {
            if (navigationAttempts < maxNavigationAttempts) {
                startNavigation();
                return 0;
            } else {
                System.out.println(steve.getSteveName() + " 导航多次失败，放弃: " + targetPos);
                return 2;
            }
        }

        // Reached only while a path is running, so 200 such checks end in status 3.
        navigationTimeout--;
        if (navigationTimeout <= 0) {
            System.out.println(steve.getSteveName() + " 导航超时: " + targetPos);
            return 3;
        }

        return 0;
    }

    public void stopNavigation() {
        // Unlike reset, also halts the Steve's current path.
        NavigationUtils.stopNavigation(steve);
        targetPos = null;
        navigationTimeout = 200;
        navigationAttempts = 0;
    }

    public BlockPos getTargetPos() {
        return targetPos;
    }

    public void reset() {
        targetPos = null;
        navigationTimeout = 200;
        navigationAttempts = 0;
    }
}
