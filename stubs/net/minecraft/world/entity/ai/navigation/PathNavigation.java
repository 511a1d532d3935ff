// Stand-in for Minecraft 1.20.1's PathNavigation: only the members TallaRen uses.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/**
 * Moves the mob in a straight line toward the path's end, speed × MOVEMENT_SPEED (at least 0.1) blocks
 * per tick, ignoring blocks; the path is done once the mob is within 0.5 block of its end.
 */
public class PathNavigation {
    private static final double ARRIVED = 0.5;

    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    @Nullable
    public Path m_7864_(BlockPos pos, int accuracy) { // createPath
        // Never null and ignores accuracy; the game pathfinds and returns null when no path is
        // found.
        return new Path(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    public boolean m_26519_(double x, double y, double z, double speed) { // moveTo
        return moveTo(new Path(x, groundY(x, y, z), z), speed);
    }

    /** Host: a walking mob can't stand in the air, so a target above empty blocks ends on the ground below it. */
    private double groundY(double x, double y, double z) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        for (int i = 0; i < 16 && level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_(); i++) {
            pos = pos.m_7495_();
            y = pos.m_123342_();
        }
        return y;
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        if (path == null) {
            this.path = null;
            return false;
        }
        this.path = path;
        this.speedModifier = speed;
        return true;
    }

    public boolean m_26571_() { // isDone
        return path == null || path.isDone();
    }

    public boolean m_26572_() { // isInProgress
        return !m_26571_();
    }

    public void m_26573_() { // stop
        path = null;
    }

    /** Host: one tick of movement. */
    public void tick() {
        if (m_26571_()) return;
        double dx = path.getX() - mob.m_20185_();
        double dy = path.getY() - mob.m_20186_();
        double dz = path.getZ() - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist > ARRIVED) {
            // The game has no 0.1 floor and steers through MoveControl, colliding with blocks.
            double step = Math.max(0.1, speedModifier * mob.getAttributeValue(Attributes.f_22279_));
            double f = Math.min(1.0, step / dist);
            if (dx != 0 || dz != 0) {
                mob.m_146922_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
            }
            mob.setPos(mob.m_20185_() + dx * f, mob.m_20186_() + dy * f, mob.m_20189_() + dz * f);
            dist = dist * (1.0 - f);
        }
        if (dist <= ARRIVED) {
            path.setDone();
        }
    }
}
