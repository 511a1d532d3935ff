/*
 * Puts the entity to sleep when the task starts and wakes it once the day clock is back in its
 * first half. start first tries a real bed through trySleepInBed. That method gets the bed from
 * the entity's own BedInfo or from its home block's assignment, checks distance, block type and
 * other sleepers, then lines the entity up on the bed. Without a usable bed, start only sets the
 * SLEEPING pose. tick decides when sleep ends and restores the standing pose, and isDone reports
 * that to the task runner.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.BedInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class SleepTask implements AITask {
    private boolean done;
    private BlockPos bedPos;
    /**
     * True only when the bed attempt ended with m_5803_ reporting true; only the wake-up log reads
     * it.
     */
    private boolean usingBed;

    @Override
    public void start(SteveEntity steve) {
        done = false;
        usingBed = false;
        // bedPos starts from m_21257_ so the logs have a position even if no BedInfo is found;
        // trySleepInBed overwrites it as soon as it has one.
        bedPos = steve.m_21257_().orElse(null);
        steve.setStatusKey("sleeping");

        if (trySleepInBed(steve)) {
            AIDebug.log(steve, "开始睡觉 床位置=" + bedPos);
            return;
        }

        AIDebug.log(steve, "开始睡觉 但未找到可用床位");
        // In the fallback only the pose changes, and only while m_5803_ reports false.
        if (!steve.m_5803_()) {
            steve.m_20124_(Pose.SLEEPING);
        }
    }

    @Override
    public void tick(SteveEntity steve) {
        // The level time is folded into one 24000-tick day and values below 12000 end the sleep:
        // 30500 becomes 6500 and wakes the entity, while 18000 keeps it asleep. done is set
        // nowhere else.
        long timeOfDay = steve.m_9236_().m_46468_() % 24000L;
        if (timeOfDay < 12000L) {
            done = true;
            if (steve.m_5803_()) {
                steve.m_5796_();
            }
            steve.m_20124_(Pose.STANDING);
            steve.setStatusKey("wake_up");
            AIDebug.log(steve, "睡觉结束 使用床铺=" + usingBed);
        }
    }

    @Override
    public boolean isDone() {
        return done;
    }

    /**
     * Returns true only after every check passes and m_5803_ reports true once the sleep calls
     * have run. Each early false leaves usingBed false, and start then falls back to the pose-only
     * sleep.
     */
    private boolean trySleepInBed(SteveEntity steve) {
        BedInfo assignedBed = steve.getBedInfo();
        if (assignedBed == null) {
            assignedBed = findAssignedBed(steve);
        }
        if (assignedBed == null) {
            return false;
        }

        // From here bedPos follows the candidate bed, so the later logs show it.
        bedPos = assignedBed.headPos();
        if (!isCloseEnoughToBed(steve, assignedBed)) {
            return false;
        }

        BlockState state = steve.m_9236_().m_8055_(bedPos);
        if (!(state.m_60734_() instanceof BedBlock)) {
            return false;
        }

        // The BedInfo is rebuilt from the block actually in the world. If that moves the head
        // position, the block and distance checks run again at the new one.
        assignedBed = BedInfo.fromState(bedPos, state);
        bedPos = assignedBed != null ? assignedBed.headPos() : bedPos;
        state = steve.m_9236_().m_8055_(bedPos);
        if (!(state.m_60734_() instanceof BedBlock)) {
            return false;
        }

        if (assignedBed == null || !isCloseEnoughToBed(steve, assignedBed)) {
            return false;
        }

        // Any other living entity for which m_5803_ is true marks the bed as taken. The search
        // covers the box around both bed halves after m_82400_(0.5).
        boolean occupiedByOther = !steve.m_9236_().m_6443_(
                LivingEntity.class,
                bedBox(assignedBed).m_82400_(0.5),
                entity -> entity != steve && entity.m_5803_()).isEmpty();
        if (occupiedByOther) {
            AIDebug.log(steve, "床位被占用 床位置=" + bedPos);
            return false;
        }

        // Anything thrown while entering the bed is logged by its exception class and turned into
        // false, so start can still use the fallback.
        try {
            steve.m_5802_(bedPos);
            alignToBed(steve, assignedBed);
            steve.m_20124_(Pose.SLEEPING);
            usingBed = steve.m_5803_();
            return usingBed;
        } catch (Exception e) {
            AIDebug.log(steve, "床位睡眠失败 床位置=" + bedPos + " 错误=" + e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Tries getHomeBlockPos first, then the raw int[] home, which counts only with three entries
     * and a middle value other than -1. The block entity there must be a HomeblockEntity, and its
     * bed assignment is keyed by m_20148_; any miss returns null.
     */
    private BedInfo findAssignedBed(SteveEntity steve) {
        net.minecraft.core.BlockPos homePos = steve.getHomeBlockPos();
        if (homePos == null) {
            int[] rawHomePos = steve.getHomePos();
            if (rawHomePos != null && rawHomePos.length == 3 && rawHomePos[1] != -1) {
                homePos = new net.minecraft.core.BlockPos(rawHomePos[0], rawHomePos[1], rawHomePos[2]);
            }
        }
        if (homePos == null || !(steve.m_9236_().m_7702_(homePos) instanceof HomeblockEntity home)) {
            return null;
        }
        return home.getAssignedBedInfo(steve.m_20148_());
    }

    private boolean isCloseEnoughToBed(SteveEntity steve, BedInfo bed) {
        // 6.25 is 2.5 squared. The point compared uses the sleep X and Z but the head block's Y.
        return steve.m_20275_(bed.sleepX(), bed.headPos().m_123342_(), bed.sleepZ()) <= 6.25D;
    }

    private net.minecraft.world.phys.AABB bedBox(BedInfo bed) {
        // Joins the head block's box and the foot block's box through m_82367_.
        return new net.minecraft.world.phys.AABB(bed.headPos()).m_82367_(new net.minecraft.world.phys.AABB(bed.footPos()));
    }

    private void alignToBed(SteveEntity steve, BedInfo bed) {
        float yaw = bed.yaw();
        // Places the entity at the bed's sleep point with the bed's yaw and pitch 0, then passes
        // the same yaw to m_146922_ and m_5616_.
        steve.m_7678_(bed.sleepX(), bed.sleepY(), bed.sleepZ(), yaw, 0.0F);
        steve.m_146922_(yaw);
        steve.m_5616_(yaw);
    }
}
