// Stand-in for Minecraft 1.20.1's BlockGetter: only the members TallaRen uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public interface BlockGetter {
    @Nullable
    BlockEntity m_7702_(BlockPos pos); // getBlockEntity

    BlockState m_8055_(BlockPos pos); // getBlockState
}
