/*
 * Turns a requested block position into a position Steve can stand at and reach. With navigation,
 * the exact target wins if a path reaches it fully; otherwise nearby standable spots are tried,
 * nearest first, and the first fully reachable one is used. Without navigation it takes the target
 * if standable, else the nearest standable spot. When nothing qualifies, or an argument is null,
 * the original target comes back unchanged.
 */
package com.TallaRen.entity.ai.navigation;

import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/** Resolves a requested block target into a reachable standing point. */
public final class NavigationTargetResolver {
    /**
     * With radius 4 up to 324 spots are tested: 4 in the target column plus 4 heights times 80
     * ring cells (8 + 16 + 24 + 32).
     */
    private static final int DEFAULT_SEARCH_RADIUS = 4;

    private NavigationTargetResolver() {}

    public static BlockPos resolve(SteveEntity steve, BlockPos target) {
        return resolve(steve, target, DEFAULT_SEARCH_RADIUS);
    }

    public static BlockPos resolve(SteveEntity steve, BlockPos target, int radius) {
        // A null steve or target returns the target as is, which may be null.
        if (steve == null || target == null) return target;
        PathNavigation nav = steve.m_21573_();
        if (nav == null) {
            List<BlockPos> candidates = standCandidates(steve, target, radius);
            return canStandAt(steve, target) ? target : (candidates.isEmpty() ? target : candidates.get(0));
        }

        // Use the exact target when the pathfinder fully reaches it; otherwise try nearby standing points.
        Path direct = nav.m_7864_(target, 0);
        // m_7864_ with 0 asks for a path ending at the target itself; isCompletePath decides
        // whether it got there.
        if (isCompletePath(direct)) return target;

        List<BlockPos> candidates = standCandidates(steve, target, radius);
        for (BlockPos candidate : candidates) {
            Path path = nav.m_7864_(candidate, 0);
            if (isCompletePath(path)) return candidate;
        }
        // With no reachable candidate the raw target is still returned, so callers keep moving
        // toward it.
        return target;
    }

    /**
     * Heights run from one below to two above the target. Each ring is searched across all four
     * heights before the next ring starts; the final sort fixes the order.
     */
    private static List<BlockPos> standCandidates(SteveEntity steve, BlockPos target, int radius) {
        List<BlockPos> out = new ArrayList<>();
        // The column at the target first, then square rings of growing radius.
        for (int dy = -1; dy <= 2; dy++) addIfStandable(steve, target.m_7918_(0, dy, 0), out);

        for (int r = 1; r <= radius; r++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Keeps only the ring's border: for r = 2, (2, 1) stays, while (1, 1)
                        // belongs to ring 1 and is skipped.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        addIfStandable(steve, target.m_7918_(dx, dy, dz), out);
                    }
                }
            }
        }
        // Sorted by m_123331_ to the target first; equal values fall back to m_20275_ from Steve
        // to the spot.
        out.sort(Comparator
                .comparingDouble((BlockPos p) -> p.m_123331_(target))
                .thenComparingDouble(p -> steve.m_20275_(p.m_123341_() + 0.5D, p.m_123342_(), p.m_123343_() + 0.5D)));
        return out;
    }

    private static boolean isCompletePath(Path path) {
        // Null paths count as incomplete; m_77403_ decides the rest.
        return path != null && path.m_77403_();
    }

    private static void addIfStandable(SteveEntity steve, BlockPos pos, List<BlockPos> out) {
        // The contains check keeps each position in the list at most once.
        if (!out.contains(pos) && canStandAt(steve, pos)) out.add(pos);
    }

    /**
     * pos is the feet block; the check looks at pos, the block above it, and the block below it.
     */
    private static boolean canStandAt(SteveEntity steve, BlockPos pos) {
        Level level = steve.m_9236_();
        // Two free blocks for the body and a floor block with a collision shape below.
        return hasTwoBlockClearance(level, pos)
                && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_();
    }

    private static boolean hasTwoBlockClearance(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }
}
