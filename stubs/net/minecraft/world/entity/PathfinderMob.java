// Stand-in for Minecraft 1.20.1's PathfinderMob: only the members TallaRen uses.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob that walks to places through its PathNavigation. */
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
