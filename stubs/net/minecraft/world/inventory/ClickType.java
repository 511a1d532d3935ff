// Stand-in for Minecraft 1.20.1's ClickType: only the kinds of slot click the host makes.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
