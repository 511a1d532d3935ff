// Stand-in for Minecraft 1.20.1's Pose: only the members TallaRen uses.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    SLEEPING
}
