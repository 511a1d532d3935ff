/*
 * Home block whose placed instances each hold a HomeblockEntity. A right-click without the Steve
 * wand looks up that entity and opens it as a menu on the server side. The block shows its normal
 * model and supplies no ticker, so the home entity is never ticked by the world.
 */
package com.TallaRen.block;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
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

public class Homeblock extends BaseEntityBlock {
    public Homeblock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60978_(2.0f)
                .m_60999_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        // Created when the block is placed. This is the same entity that use finds at pPos and
        // passes as the menu provider.
        return new HomeblockEntity(pPos, pState);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Leave clicks with the Steve wand to the wand itself.
        if (pPlayer.m_21120_(pHand).m_41720_() instanceof SteveWand) {  return InteractionResult.PASS; }
        // Only the server side opens the screen, since NetworkHooks.openScreen needs a
        // ServerPlayer. If the entity at pPos is missing or is not a HomeblockEntity, nothing
        // opens.
        if (!pLevel.f_46443_) {
            BlockEntity blockentity = pLevel.m_7702_(pPos);
            if (blockentity instanceof HomeblockEntity homeblockEntity) {
                NetworkHooks.openScreen(((ServerPlayer) pPlayer), homeblockEntity, pPos);
            }
        }
        // The result follows the side flag, so the click counts as handled on both sides and the
        // held item gets no use call.
        return InteractionResult.m_19078_(pLevel.f_46443_);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        // Without MODEL, a BaseEntityBlock is invisible.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // A null ticker means the home entity does no per-tick work.
        return null;
    }
}
