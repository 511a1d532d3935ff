// Stand-in for Minecraft 1.20.1's BlockState: only the members TallaRen uses.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    /** Host: made only by Block, which keeps one instance per combination of values. */
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState withValues(Map<Property<?>, Comparable<?>> values) {
        return owner.stateWith(values);
    }
}
