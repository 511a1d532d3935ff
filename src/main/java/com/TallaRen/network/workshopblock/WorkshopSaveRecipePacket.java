/*
 * Turns the current contents of a workshop's input slots and first output slot into a new saved
 * recipe on the server. The packet holds only a position. handle runs through enqueueWork and
 * drops the request if there is no sender, if the sender is more than 8 blocks away, or if no
 * workshop is there. Nothing is saved when no input stack gives a key or when the output key is
 * blank. Otherwise the recipe is added under an id built from the workshop's next recipe number,
 * and the level is notified about the block.
 */
package com.TallaRen.network.workshopblock;

import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.utils.ItemStackKey;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class WorkshopSaveRecipePacket {
    private final BlockPos pos;

    public WorkshopSaveRecipePacket(BlockPos pos) {
        this.pos = pos;
    }

    /**
     * Only the position travels; the ingredients and the result are read from the server's own
     * containers, not sent by the sender.
     */
    public static void encode(WorkshopSaveRecipePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
    }

    public static WorkshopSaveRecipePacket decode(FriendlyByteBuf buf) {
        return new WorkshopSaveRecipePacket(buf.m_130135_());
    }

    public static void handle(WorkshopSaveRecipePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            if (player.m_20275_(msg.pos.m_123341_() + 0.5, msg.pos.m_123342_() + 0.5, msg.pos.m_123343_() + 0.5) > 64.0) {
                return;
            }

            Level level = player.m_9236_();
            BlockEntity be = level.m_7702_(msg.pos);
            if (!(be instanceof WorkshopblockEntity workshop)) {
                return;
            }

            Map<String, Integer> ingredients = readIngredients(workshop);
            // Only slot 0 of the output container is the result, and its stack count becomes the
            // recipe's output count.
            ItemStack output = workshop.getOutputContainer().m_8020_(0);
            String outputKey = ItemStackKey.keyOf(output);
            if (ingredients.isEmpty() || outputKey.isBlank()) {
                return;
            }

            // For example, a next id of 5 gives the recipe id custom_5.
            int id = workshop.getNextRecipeId();
            workshop.addOrReplaceRecipe(new WorkshopRecipe(
                    "custom_" + id,
                    ingredients,
                    outputKey,
                    output.m_41613_(),
                    "0",
                    "自定义配方"
            ));
            level.m_7260_(workshop.m_58899_(), workshop.m_58900_(), workshop.m_58900_(), 3);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Sums counts per item key across every input slot, so slots holding 16 and 8 of the same key
     * give one entry of 24. Empty stacks and stacks whose key is blank are skipped, and an empty
     * map stops the save.
     */
    private static Map<String, Integer> readIngredients(WorkshopblockEntity workshop) {
        Map<String, Integer> ingredients = new HashMap<>();
        for (int i = 0; i < workshop.getInputContainer().m_6643_(); i++) {
            ItemStack stack = workshop.getInputContainer().m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            String key = ItemStackKey.keyOf(stack);
            if (!key.isBlank()) {
                ingredients.merge(key, stack.m_41613_(), Integer::sum);
            }
        }
        return ingredients;
    }
}
