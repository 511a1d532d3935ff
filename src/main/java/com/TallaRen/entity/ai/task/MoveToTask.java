/*
 * Walks a Steve toward a block through a navigation point from NavigationTargetResolver and
 * watches progress so it can repath or give up. start resolves the point and issues the first
 * move. Each tick checks arrival, tracks the best distance seen, repaths when navigation has
 * stopped or progress has stalled, and gives up when stuck too long. Arrival and failure both end
 * the task; only the status key tells them apart.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.ai.navigation.NavigationTargetResolver;
import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

public class MoveToTask implements AITask {
    private final BlockPos targetPos;
    private BlockPos navigationPos;
    private boolean reached;
    private int stuckTicks;
    private int repathCooldown;
    /**
     * Best distance so far. It starts at Double.MAX_VALUE, so the first tick always counts as
     * progress.
     */
    private double lastDistanceSqr;

    private static final int MAX_STUCK_TICKS = AIConfig.MOVE_MAX_STUCK_TICKS;
    private static final int REPATH_INTERVAL = AIConfig.MOVE_REPATH_INTERVAL;
    private static final double MIN_PROGRESS_SQR = 0.01D;

    public MoveToTask(BlockPos targetPos) {
        this.targetPos = targetPos;
    }

    @Override
    public void start(SteveEntity steve) {
        reached = false;
        stuckTicks = 0;
        repathCooldown = REPATH_INTERVAL;
        navigationPos = NavigationTargetResolver.resolve(steve, targetPos);
        lastDistanceSqr = Double.MAX_VALUE;
        if (!AIDebug.isQuietGoal(steve.getPlanExecutor().getCurrentGoalId())) {
            AIDebug.log(steve, "开始移动 目标=" + targetPos + " 寻路点=" + navigationPos);
        }
        move(steve);
    }

    @Override
    public void tick(SteveEntity steve) {
        // With no resolved navigation point the task ends at once, without setting "arrived" or
        // "move_failed".
        if (navigationPos == null) {
            reached = true;
            return;
        }

        // Measured to the block centre (+0.5 on x and z), the same point that move hands to
        // navigation.
        double distance = steve.m_20275_(
                navigationPos.m_123341_() + 0.5,
                navigationPos.m_123342_(),
                navigationPos.m_123343_() + 0.5
        );
        if (distance < 2.25D) {
            reached = true;
            steve.setStatusKey("arrived");
            if (!AIDebug.isQuietGoal(steve.getPlanExecutor().getCurrentGoalId())) {
                AIDebug.log(steve, "移动到达 寻路点=" + navigationPos);
            }
            return;
        }

        PathNavigation nav = steve.m_21573_();
        if (nav == null) {
            reached = true;
            return;
        }

        if (repathCooldown > 0) {
            repathCooldown--;
        }

        // 检测是否靠近了目标
        if (distance + MIN_PROGRESS_SQR < lastDistanceSqr) {
            lastDistanceSqr = distance;
            stuckTicks = 0;
        } else {
            // A tick counts as progress only if the distance beats the best by more than 0.01.
            // Example: best 10.0 and now 9.995 gives 10.005, not below 10.0, so this tick is
            // stalled.
            stuckTicks++;
        }

        // repathCooldown allows at most one repath per REPATH_INTERVAL ticks, even while
        // nav.m_26572_() keeps returning false.
        if ((!nav.m_26572_() || stuckTicks >= REPATH_INTERVAL) && repathCooldown <= 0) {
            navigationPos = NavigationTargetResolver.resolve(steve, targetPos);
            move(steve);
            repathCooldown = REPATH_INTERVAL;
            // The baseline resets to the current distance but stuckTicks does not, so a repath
            // alone does not postpone giving up.
            lastDistanceSqr = distance;
            if (!AIDebug.isQuietGoal(steve.getPlanExecutor().getCurrentGoalId())) {
                AIDebug.log(steve, "重新寻路 目标=" + targetPos + " 寻路点=" + navigationPos);
            }
        }

        if (stuckTicks > MAX_STUCK_TICKS) {
            reached = true;
            steve.setStatusKey("move_failed");
            if (!AIDebug.isQuietGoal(steve.getPlanExecutor().getCurrentGoalId())) {
                AIDebug.log(steve, "移动失败 寻路点=" + navigationPos);
            }
        }
    }

    @Override
    public boolean isDone() {
        return reached;
    }

    private void move(SteveEntity steve) {
        PathNavigation nav = steve.m_21573_();
        if (nav != null && navigationPos != null) {
            nav.m_26573_();
            nav.m_26519_(navigationPos.m_123341_() + 0.5, navigationPos.m_123342_(), navigationPos.m_123343_() + 0.5, 1.0);
            steve.setStatusKey("moving");
        }
    }
}
