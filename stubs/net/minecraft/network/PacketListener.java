// Stand-in for Minecraft 1.20.1's PacketListener: only the members TallaRen uses.
package net.minecraft.network;

public interface PacketListener {
}
