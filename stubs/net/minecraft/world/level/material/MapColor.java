// Stand-in for Minecraft 1.20.1's MapColor: only the members TallaRen uses.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor f_283824_ = new MapColor(1, 0x7FB238); // GRASS
    public static final MapColor f_283947_ = new MapColor(11, 0x707070); // STONE

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }
}
