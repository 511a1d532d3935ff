// Stand-in for Minecraft 1.20.1's FarmBlock: only the members TallaRen uses.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Farmland: the block crops are planted on. */
public class FarmBlock extends Block {
    /**
     * Unlike Minecraft, farmland here has no MOISTURE property.
     */
    public FarmBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Host: farmland is 15/16 of a block high. */
    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return Shapes.box(0, 0, 0, 1, 0.9375, 1);
    }
}
