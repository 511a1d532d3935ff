// Stand-in for Minecraft 1.20.1's BedBlock: only the members TallaRen uses.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A bed half: FACING points from the foot to the head; PART says which half this is. */
public class BedBlock extends HorizontalDirectionalBlock {
    public static final EnumProperty<BedPart> f_49440_ = EnumProperty.create("part", BedPart.class); // PART
    public static final BooleanProperty OCCUPIED = BooleanProperty.create("occupied");

    public BedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Unlike Minecraft, OCCUPIED is not set to false here; it keeps its first possible value.
        registerDefaultState(m_49966_().setValue(f_49440_, BedPart.FOOT));
    }

    @Override
    protected void createBlockStateDefinition(List<Property<?>> builder) {
        builder.add(f_54117_);
        builder.add(f_49440_);
        builder.add(OCCUPIED);
    }

    /** Host: a bed is 9/16 of a block high. */
    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return Shapes.box(0, 0, 0, 1, 0.5625, 1);
    }
}
