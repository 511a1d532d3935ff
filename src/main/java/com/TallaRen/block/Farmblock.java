/*
 * Farm block backed by a FarmblockEntity per placed block. Right-clicking it without the Steve
 * wand opens that entity's menu on the server side. It uses its own map color, draws its normal
 * model and asks for no ticker, so the farm entity does no per-tick work.
 */
package com.TallaRen.block;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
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

public class Farmblock extends BaseEntityBlock {
    public Farmblock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283824_)
                .m_60978_(2.0f)
                .m_60999_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        // The entity made here is what use later finds at pPos and hands to openScreen.
        return new FarmblockEntity(pPos, pState);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Leave clicks with the Steve wand to the wand itself.
        if (pPlayer.m_21120_(pHand).m_41720_() instanceof SteveWand) {  return InteractionResult.PASS; }
        // The menu is opened only on the server, the only side where the player can be cast to
        // ServerPlayer. A missing or different entity at pPos opens nothing.
        if (!pLevel.f_46443_) {
            BlockEntity blockentity = pLevel.m_7702_(pPos);
            if (blockentity instanceof FarmblockEntity farmblockEntity) {
                NetworkHooks.openScreen(((ServerPlayer) pPlayer), farmblockEntity, pPos);
            }
        }
        // Both sides report the click as handled, so it does not fall through to the item in hand.
        return InteractionResult.m_19078_(pLevel.f_46443_);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        // Overrides the invisible default of BaseEntityBlock so the block model is drawn.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Returning null means no ticker is attached for any block entity type.
        return null;
    }
}
