// Stand-in for Minecraft 1.20.1's ProjectileUtil: only the members TallaRen uses.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The nearest entity in box, other than shooter and passing filter, whose bounding box the segment
     * from start to end crosses closer than maxDistanceSqr; null when there is none.
     */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter, double maxDistanceSqr) { // getEntityHitResult
        Entity nearest = null;
        Vec3 nearestHit = null;
        double nearestSqr = maxDistanceSqr;
        for (Entity entity : shooter.m_9236_().m_45933_(shooter, box)) {
            if (!filter.test(entity)) continue;
            // The game first inflates each box by the entity's pick radius and handles the
            // shooter's own vehicle apart.
            Vec3 hit = clip(entity.m_20191_(), start, end);
            if (hit != null && start.m_82557_(hit) < nearestSqr) {
                nearest = entity;
                nearestHit = hit;
                nearestSqr = start.m_82557_(hit);
            }
        }
        return nearest == null ? null : new EntityHitResult(nearest, nearestHit);
    }

    /** Where the segment first enters the box (start itself when it begins inside), or null when it misses. */
    @Nullable
    private static Vec3 clip(AABB b, Vec3 start, Vec3 end) {
        double[] from = {start.x, start.y, start.z};
        double[] delta = {end.x - start.x, end.y - start.y, end.z - start.z};
        double[] min = {b.minX, b.minY, b.minZ};
        double[] max = {b.maxX, b.maxY, b.maxZ};
        double enter = 0.0, exit = 1.0;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0.0) {
                if (from[axis] < min[axis] || from[axis] > max[axis]) return null;
                continue;
            }
            double t1 = (min[axis] - from[axis]) / delta[axis];
            double t2 = (max[axis] - from[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return null;
        }
        return new Vec3(from[0] + delta[0] * enter, from[1] + delta[1] * enter, from[2] + delta[2] * enter);
    }
}
