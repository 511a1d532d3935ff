// Stand-in for Forge 47's Dist: only the members TallaRen uses.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
