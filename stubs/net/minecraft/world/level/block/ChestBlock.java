// Stand-in for Minecraft 1.20.1's ChestBlock: only the members TallaRen uses.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Host: a chest, a block whose block entity holds 27 slots of items. */
public class ChestBlock extends BaseEntityBlock {
    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) { // newBlockEntity
        return new ChestBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { // getRenderShape
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state) {
        return Shapes.box(0.0625, 0, 0.0625, 0.9375, 0.875, 0.9375);
    }

    /** Host: right-click opens the chest's menu (as Player.openMenu does, with no extra data). */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { // use
        // Unlike Minecraft, this opens even under a solid block or a cat, and never as a double
        // chest.
        if (player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof MenuProvider provider) {
            NetworkHooks.openScreen(sp, provider, buf -> { });
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
