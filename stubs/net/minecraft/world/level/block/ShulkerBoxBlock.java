// Stand-in for Minecraft 1.20.1's ShulkerBoxBlock: only the members TallaRen uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Host: a shulker box, a block whose block entity holds 27 slots of items. */
public class ShulkerBoxBlock extends BaseEntityBlock {
    public ShulkerBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { // newBlockEntity
        return new ShulkerBoxBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { // getRenderShape
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
