package com.TallaRen.block;

import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.item.SteveWand;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Town block: opens its menu on use, its entity runs the town's finance and force-loading each
 * tick, and breaking it releases the chunks it forced.
 */
public class Townblock extends BaseEntityBlock {
    public Townblock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60978_(2.0f)
                .m_60999_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        // Each placed town block gets its own entity.
        return new TownblockEntity(pPos, pState);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Leave clicks with the Steve wand to the wand itself.
        if (pPlayer.m_21120_(pHand).m_41720_() instanceof SteveWand) {  return InteractionResult.PASS; }
        // The screen opens only on the server; the block position goes to the client so it can
        // rebuild the menu.
        if (!pLevel.f_46443_) {
            BlockEntity blockentity = pLevel.m_7702_(pPos);
            if (blockentity instanceof TownblockEntity townblockEntity) {
                // The cast holds only on the server, which the branch above guarantees.
                NetworkHooks.openScreen(((ServerPlayer) pPlayer), townblockEntity, pPos);
            }
        }
        // Success is reported on both sides, even when no screen opened because the block entity
        // was missing.
        return InteractionResult.m_19078_(pLevel.f_46443_);
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Only a real removal releases the forced chunks; a state change of the same block keeps
        // them.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockentity = pLevel.m_7702_(pPos);
            if (blockentity instanceof TownblockEntity townblockEntity) {
                townblockEntity.clearForceLoadedChunks();
            }
        }
        // The chunks are released before super, which removes the block entity; after it, the
        // entity could no longer be found.
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        // Needed so the block draws; BaseEntityBlock defaults to an invisible shape.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // TownblockEntity.tick returns at once on the client, so the ticker is given to both sides.
        return m_152132_(pBlockEntityType, ModBlockEntities.TOWNBLOCK_ENTITY.get(),
                (pLevel1, pPos, pState1, pTile) -> TownblockEntity.tick(pLevel1, pPos, pState1, pTile));
    }
}
