// Stand-in for Minecraft 1.20.1's StringRepresentable: only the members TallaRen uses.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_(); // getSerializedName
}
