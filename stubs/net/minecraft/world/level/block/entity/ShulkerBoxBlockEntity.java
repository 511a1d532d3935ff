// Stand-in for Minecraft 1.20.1's ShulkerBoxBlockEntity: only the members TallaRen uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The shulker box's 27 item slots. */
public class ShulkerBoxBlockEntity extends RandomizableContainerBlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SHULKER_BOX, pos, state, 27);
    }
}
