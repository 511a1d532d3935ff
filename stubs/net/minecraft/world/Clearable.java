// Stand-in for Minecraft 1.20.1's Clearable: only the members TallaRen uses.
package net.minecraft.world;

public interface Clearable {
    void m_6211_(); // clearContent
}
