// Stand-in for Minecraft 1.20.1's Path: only the members TallaRen uses.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

/** A straight line to one point; the stand-in has no pathfinding, so every path reaches its end. */
public class Path {
    private final double x;
    private final double y;
    private final double z;
    private final BlockPos target;
    private boolean done;

    public Path(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.target = BlockPos.m_274561_(x, y, z);
    }

    public boolean m_77403_() { // canReach
        return true;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone() {
        this.done = true;
    }
}
