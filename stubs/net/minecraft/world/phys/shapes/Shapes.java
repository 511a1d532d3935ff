// Stand-in for Minecraft 1.20.1's Shapes: only the members TallaRen uses.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private Shapes() {
    }

    /** Host: the shape of air and plants. */
    public static VoxelShape empty() {
        return EMPTY;
    }

    /** Host: the full unit cube. */
    public static VoxelShape block() {
        return BLOCK;
    }

    /** Host: a partial block shape in block units (0..1). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        // Unlike Minecraft, min above max does not throw.
        return new VoxelShape(new AABB(x1, y1, z1, x2, y2, z2));
    }
}
