// Stand-in for Minecraft 1.20.1's EquipmentSlot: only the members TallaRen uses.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND
}
