/*
 * Bank block whose placed instances each own a BankblockEntity. A right-click with anything other
 * than the Steve wand looks up that entity and, on the server side, opens it as a menu for the
 * player. The block draws its normal model and returns no ticker, so its block entity is never
 * ticked.
 */
package com.TallaRen.block;

import com.TallaRen.block.entity.bankblock.BankblockEntity;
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

public class Bankblock extends BaseEntityBlock {
    public Bankblock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283947_)
                .m_60978_(2.0f)
                .m_60999_());
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        // The world calls this when the block is placed. The entity returned here is the one use
        // later finds at pPos and passes to openScreen as the menu provider.
        return new BankblockEntity(pPos, pState);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Leave clicks with the Steve wand to the wand itself.
        if (pPlayer.m_21120_(pHand).m_41720_() instanceof SteveWand) {  return InteractionResult.PASS; }
        // Only the server branch opens the menu, and the ServerPlayer cast is valid only here. If
        // the entity at pPos is missing or of another type, the click still counts as handled but
        // nothing opens.
        if (!pLevel.f_46443_) {
            BlockEntity blockentity = pLevel.m_7702_(pPos);
            if (blockentity instanceof BankblockEntity bankblockEntity) {
                NetworkHooks.openScreen(((ServerPlayer) pPlayer), bankblockEntity, pPos);
            }
        }
        // The result follows the side flag, so both client and server report the click as handled
        // and it is not passed on to the held item.
        return InteractionResult.m_19078_(pLevel.f_46443_);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        // BaseEntityBlock draws nothing by default, so MODEL is needed for the block's model to
        // appear.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        return null;
    }
}
