/*
 * Asks the server to remove one recipe, named by its string id, from the workshop block entity at
 * a position. encode and decode handle the position and then the id, in the same order. The
 * handler runs through enqueueWork and ignores requests with no sender, a null or blank id, or a
 * sender more than 8 blocks from the block centre. After the removal it notifies the level about
 * the block.
 */
package com.TallaRen.network.workshopblock;

import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class WorkshopDeleteRecipePacket {
    private final BlockPos pos;
    private final String recipeId;

    public WorkshopDeleteRecipePacket(BlockPos pos, String recipeId) {
        this.pos = pos;
        this.recipeId = recipeId;
    }

    public static void encode(WorkshopDeleteRecipePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_130070_(msg.recipeId);
    }

    public static WorkshopDeleteRecipePacket decode(FriendlyByteBuf buf) {
        return new WorkshopDeleteRecipePacket(buf.m_130135_(), buf.m_130277_());
    }

    public static void handle(WorkshopDeleteRecipePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // An id made only of spaces counts as blank and is rejected before any world lookup.
            if (player == null || msg.recipeId == null || msg.recipeId.isBlank()) {
                return;
            }
            // 64 is the squared reach, so the sender must be within 8 blocks of the block centre.
            if (player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64.0) {
                return;
            }

            Level level = player.m_9236_();
            BlockEntity be = level.m_7702_(msg.pos);
            // If the position no longer holds a workshop, the request is dropped silently.
            if (be instanceof WorkshopblockEntity workshop) {
                workshop.removeRecipe(msg.recipeId);
                level.m_7260_(workshop.m_58899_(), workshop.m_58900_(), workshop.m_58900_(), 3);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
