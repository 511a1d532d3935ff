// Stand-in for Minecraft 1.20.1's EntityDataSerializer: only the members TallaRen uses.
package net.minecraft.network.syncher;

/** The value type of a synched entity data slot; the stand-in has one client and server in one process, so nothing is encoded. */
public interface EntityDataSerializer<T> {
}
