// Stand-in for Minecraft 1.20.1's BedPart: only the members TallaRen uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.util.StringRepresentable;

public enum BedPart implements StringRepresentable {
    HEAD("head"),
    FOOT("foot");

    private final String name;

    BedPart(String name) {
        this.name = name;
    }

    @Override
    public String m_7912_() { // getSerializedName
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
