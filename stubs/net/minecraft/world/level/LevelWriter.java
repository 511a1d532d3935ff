// Stand-in for Minecraft 1.20.1's LevelWriter: only the members TallaRen uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public interface LevelWriter {
    boolean m_7967_(Entity entity); // addFreshEntity

    boolean m_46961_(BlockPos pos, boolean dropBlock); // destroyBlock
}
