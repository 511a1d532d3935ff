// Stand-in for Minecraft 1.20.1's NarratableEntry: only the members TallaRen uses.
package net.minecraft.client.gui.narration;

/** Marker for what a screen may hold as a widget (narration itself is not modelled). */
public interface NarratableEntry {
}
