/*
 * Moves each Steve to a spot chosen by time of day after an offline period. For each Steve,
 * chooseOfflineAnchor picks a bed, home, work site or the town block position with a label,
 * resolveOfflineAnchor searches around it for standable free space, and the Steve is moved to the
 * centre of that block. A sleep label then tries to lay the Steve in the bed, and every placement
 * is written to the Steve's activity log with the simulated day count.
 */
package com.TallaRen.block.entity.townblock.offline;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.BedInfo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class OfflinePlacementService {
    private OfflinePlacementService() {
    }

    public static void placeStevesAtOfflineAnchors(TownblockEntity town, Level level, List<SteveEntity> steves, int simulatedDays) {
        if (level == null || steves.isEmpty()) {
            return;
        }
        // floorMod keeps the time of day in 0..23999 even when the raw value is negative.
        long dayTime = Math.floorMod(level.m_46468_(), 24000L);
        for (SteveEntity steve : steves) {
            AnchorChoice anchor = chooseOfflineAnchor(town, steve, dayTime);
            BlockPos safePos = resolveOfflineAnchor(level, steve, anchor.pos());
            steve.m_21573_().m_26573_();
            // Only non-bed anchors reset the pose to standing; bed anchors are handled after the
            // move by tryStartOfflineSleep.
            if (!"sleep".equals(anchor.label()) && steve.m_5803_()) {
                steve.m_5796_();
                steve.m_20124_(Pose.STANDING);
            }
            steve.m_20334_(0.0D, 0.0D, 0.0D);
            steve.m_7678_(safePos.m_123341_() + 0.5D, safePos.m_123342_(), safePos.m_123343_() + 0.5D,
                    steve.m_146908_(), steve.m_146909_());
            // Sleep uses the chosen bed position itself, not the resolved standing spot.
            if ("sleep".equals(anchor.label())) {
                tryStartOfflineSleep(level, steve, anchor.pos());
            }
            steve.addActivityLog("offline_position_" + anchor.label(), simulatedDays);
        }
    }

    /**
     * Falls back from the preferred anchor to a search around the Steve's own block, and as a last
     * resort returns a block offset from it with no safety check.
     */
    private static BlockPos resolveOfflineAnchor(Level level, SteveEntity steve, BlockPos preferred) {
        BlockPos safe = findSafeAnchor(level, preferred, steve);
        if (safe != null) {
            return safe;
        }
        safe = findSafeAnchor(level, steve.m_20183_(), steve);
        return safe != null ? safe : steve.m_20183_().m_7494_();
    }

    /**
     * Before 800 or from 18000 the Steve goes to its bed (label sleep), else home or the town
     * block (label home); from 12000 to 17999 it goes home; from 800 to 11999 officials go to the
     * town block, Steves with a work position and a profession other than NONE go to work, and the
     * rest go home or to the town block with label town. E.g. dayTime 6000 with a work position
     * and a profession yields work.
     */
    private static AnchorChoice chooseOfflineAnchor(TownblockEntity town, SteveEntity steve, long dayTime) {
        Profession profession = Profession.fromString(steve.getProfession());
        BlockPos home = posFromArray(steve.getHomePos());
        BlockPos work = posFromArray(steve.getWorkPos());
        BedInfo bedInfo = steve.getBedInfo();
        // The town's home block is consulted only when the Steve has no stored bed.
        if (bedInfo == null) {
            bedInfo = bedInfoFromTown(town, steve);
        }
        BlockPos bed = bedInfo != null ? bedInfo.headPos() : null;
        boolean dayWork = dayTime >= 800L && dayTime < 18000L;
        if (!dayWork) {
            return new AnchorChoice(bed != null ? bed : (home != null ? home : town.m_58899_()), bed != null ? "sleep" : "home");
        }
        if (dayTime >= 12000L) {
            return new AnchorChoice(home != null ? home : town.m_58899_(), "home");
        }
        if (profession == Profession.OFFICIAL) {
            return new AnchorChoice(town.m_58899_(), "town");
        }
        if (work != null && profession != Profession.NONE) {
            return new AnchorChoice(work, "work");
        }
        return new AnchorChoice(home != null ? home : town.m_58899_(), "town");
    }

    /**
     * Arrays shorter than three entries or with a negative y count as no position.
     */
    private static BlockPos posFromArray(int[] values) {
        if (values == null || values.length < 3 || values[1] < 0) {
            return null;
        }
        return new BlockPos(values[0], values[1], values[2]);
    }

    private static BedInfo bedInfoFromTown(TownblockEntity town, SteveEntity steve) {
        if (town == null || town.m_58904_() == null) {
            return null;
        }
        BlockPos homePos = steve.getHomeBlockPos();
        if (homePos == null) {
            int[] rawHomePos = steve.getHomePos();
            // Here only a y of exactly -1 marks a missing position, unlike the negative check in
            // posFromArray.
            if (rawHomePos != null && rawHomePos.length == 3 && rawHomePos[1] != -1) {
                homePos = new BlockPos(rawHomePos[0], rawHomePos[1], rawHomePos[2]);
            }
        }
        if (homePos != null && town.m_58904_().m_7702_(homePos) instanceof HomeblockEntity home) {
            return home.getAssignedBedInfo(steve.m_20148_());
        }
        return null;
    }

    private static void tryStartOfflineSleep(Level level, SteveEntity steve, BlockPos bedPos) {
        if (level == null || bedPos == null) {
            return;
        }
        BedInfo bed = BedInfo.fromLevel(level, bedPos);
        // The bed is skipped when isBedOccupiedByOther finds another living entity passing its
        // check inside the head-to-foot box grown by 0.5.
        if (bed == null || isBedOccupiedByOther(level, steve, bed)) {
            return;
        }
        try {
            steve.m_5802_(bed.headPos());
            alignToBed(steve, bed);
            steve.m_20124_(Pose.SLEEPING);
            steve.setStatusKey("sleeping");
        } catch (Exception ignored) {
            steve.m_20124_(Pose.STANDING);
        }
    }

    private static boolean isBedOccupiedByOther(Level level, SteveEntity steve, BedInfo bed) {
        return !level.m_6443_(LivingEntity.class,
                new AABB(bed.headPos()).m_82367_(new AABB(bed.footPos())).m_82400_(0.5D),
                entity -> entity != steve && entity.m_5803_()).isEmpty();
    }

    private static void alignToBed(SteveEntity steve, BedInfo bed) {
        float yaw = bed.yaw();
        steve.m_7678_(bed.sleepX(), bed.sleepY(), bed.sleepZ(), yaw, 0.0F);
        steve.m_146922_(yaw);
        steve.m_5616_(yaw);
    }

    /**
     * Scans square rings of Chebyshev radius 0 to 4 around the block one above the anchor and
     * returns the first cell with a standable Y that no other entity occupies; radius 2 visits
     * only the 16 cells on that ring's edge.
     */
    private static BlockPos findSafeAnchor(Level level, BlockPos anchor, SteveEntity steve) {
        for (int radius = 0; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }
                    BlockPos candidate = anchor.m_7918_(dx, 1, dz);
                    BlockPos safe = findSafeY(level, candidate);
                    if (safe != null && !isAnchorOccupied(level, steve, safe)) {
                        return safe;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries feet offsets from +3 down to -3, so the highest match wins; feet and head blocks must
     * pass the first check, and the block below must support its upper face.
     */
    private static BlockPos findSafeY(Level level, BlockPos base) {
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos feet = base.m_7918_(0, dy, 0);
            BlockPos head = feet.m_7494_();
            BlockPos below = feet.m_7495_();
            if (level.m_8055_(feet).m_60795_()
                    && level.m_8055_(head).m_60795_()
                    && level.m_8055_(below).m_60783_(level, below, Direction.UP)) {
                return feet;
            }
        }
        return null;
    }

    /**
     * A null level or position counts as occupied, so callers reject it.
     */
    private static boolean isAnchorOccupied(Level level, SteveEntity steve, BlockPos pos) {
        if (level == null || pos == null) {
            return true;
        }
        AABB box = new AABB(pos).m_82400_(0.45D);
        return !level.m_6443_(LivingEntity.class, box,
                entity -> entity != steve && !entity.m_5833_()).isEmpty();
    }
}
