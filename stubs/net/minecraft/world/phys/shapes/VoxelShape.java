// Stand-in for Minecraft 1.20.1's VoxelShape: only the members TallaRen uses.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public class VoxelShape {
    @Nullable
    private final AABB bounds;

    /** Host: a shape covering the given box, or nothing when bounds is null (see Shapes). */
    VoxelShape(@Nullable AABB bounds) {
        this.bounds = bounds;
    }

    public boolean m_83281_() { // isEmpty
        return bounds == null;
    }

    /** Host: the box the shape covers (within the unit block), null when empty. */
    @Nullable
    public AABB bounds() {
        // Minecraft throws here on an empty shape.
        return bounds;
    }
}
