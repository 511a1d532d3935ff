/*
 * A wand that links home, farm, merchant, workshop and resource blocks to a town block by storing
 * positions in the item stack's tag. Both the use-on-block override and the use-in-air override,
 * which ray-casts up to 5 blocks, act only on the server and pass into handleBlockUse. That method
 * sends town blocks to handleTownBlock and all other blocks through blockType. The stack tag is
 * the only state shared between clicks: a pending block (BlockPosX/Y/Z plus BlockType) and a saved
 * town (TownPosX/Y/Z). Either order links a block: record the block and then click the town, or
 * click the town first and then each block while that town stays saved.
 */
package com.TallaRen.item;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class BlockWand extends Item {

    /**
     * Keys for the pending block. Only BLOCK_X is tested for presence, so all four keys are
     * written together in recordBlock and removed together in clearRecordedBlock.
     */
    private static final String BLOCK_X = "BlockPosX";
    private static final String BLOCK_Y = "BlockPosY";
    private static final String BLOCK_Z = "BlockPosZ";
    private static final String BLOCK_TYPE = "BlockType";
    /**
     * Keys for the saved town. Only TOWN_X is tested for presence, so all three keys are written,
     * read and removed as a set.
     */
    private static final String TOWN_X = "TownPosX";
    private static final String TOWN_Y = "TownPosY";
    private static final String TOWN_Z = "TownPosZ";

    public BlockWand(Properties properties) {
        super(properties);
    }

    /**
     * Use-on-block handler. The sprint test comes before the sneak test, so sprinting while
     * sneaking clears the wand instead of recording. With no player, or when not sneaking, it
     * returns PASS and normal block interaction goes on. The client returns SUCCESS without
     * touching the tag, so only the server changes the stack.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }
        ItemStack stack = context.m_43722_();
        // Sprinting clears the stored state; sneaking records or binds blocks
        if (!level.f_46443_ && player.m_20142_()) {
            clearState(stack);
            player.m_213846_(Component.m_237115_("message.tallaren.block_wand.cleared"));
            return InteractionResult.SUCCESS;
        }
        if (!player.m_6144_()) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            BlockPos pos = context.m_8083_();
            BlockEntity blockEntity = level.m_7702_(pos);
            handleBlockUse(level, player, context.m_43724_(), stack, pos, blockEntity);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Use-in-air handler. It ray-casts up to 5.0 blocks from the player and repeats the
     * use-on-block logic on whatever block the ray reached.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        HitResult hitResult = player.m_19907_(5.0D, 0.0F, false);
        ItemStack stack = player.m_21120_(hand);
        if (hitResult instanceof BlockHitResult blockHitResult) {
            if (!level.f_46443_) {
                if (player.m_20142_()) {
                    clearState(stack);
                    player.m_213846_(Component.m_237115_("message.tallaren.block_wand.cleared"));
                    return InteractionResultHolder.m_19090_(stack);
                }
                // A block hit result can still be a miss, so its type is checked before its
                // position is used.
                if (!player.m_6144_() || blockHitResult.m_6662_() == HitResult.Type.MISS) {
                    return InteractionResultHolder.m_19098_(stack);
                }
                BlockPos pos = blockHitResult.m_82425_();
                BlockEntity blockEntity = level.m_7702_(pos);
                handleBlockUse(level, player, hand, stack, pos, blockEntity);
            }
            // The client sees the same sneak and sprint state as the server, so both sides return
            // the same result even though only the server changed the tag.
            return player.m_6144_() || player.m_20142_()
                    ? InteractionResultHolder.m_19090_(stack)
                    : InteractionResultHolder.m_19098_(stack);
        }
        // Reached when the ray result is not a block hit, so the item falls back to default use.
        return super.m_7203_(level, player, hand);
    }

    /**
     * Town blocks take priority. A block entity of none of the five known types, or a missing one,
     * is recorded as "unknown" and overwrites any pending block. A known block is bound at once
     * only when a town is saved and that position still holds a TownblockEntity. Otherwise, for
     * example if the town block was broken, the block is recorded for a later town click.
     */
    private void handleBlockUse(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos pos, BlockEntity blockEntity) {
        if (blockEntity instanceof TownblockEntity townblock) {
            handleTownBlock(player, hand, stack, pos, townblock);
            return;
        }

        String blockType = blockType(blockEntity);
        if (blockType == null) {
            // The pending entry keeps the type "unknown", and handleTownBlock later passes that
            // type to addBlockInfo unchanged.
            recordBlock(player, hand, stack, pos, "unknown");
            player.m_213846_(Component.m_237115_("message.tallaren.block_wand.recorded_block"));
            return;
        }

        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_(TOWN_X)) {
            BlockPos townPos = readTownPos(tag);
            BlockEntity townEntity = level.m_7702_(townPos);
            if (townEntity instanceof TownblockEntity townblock) {
                // Binding sets the block's back-reference to the town and adds the block to the
                // town's list. The saved town stays in the tag, so several blocks can be bound in
                // a row, and any pending block is left as it was.
                setTownPos(blockEntity, townPos);
                townblock.addBlockInfo(pos, blockType);
                player.m_213846_(Component.m_237115_("message.tallaren.block_wand.bound_block_town"));
                damage(stack, player, hand);
                return;
            }
        }

        recordBlock(player, hand, stack, pos, blockType);
        player.m_213846_(recordedMessage(blockType));
    }

    /**
     * If a block is pending, it is handed to this town, its entity gets this town's position, and
     * the pending entry is replaced by this town as the saved one. If no block is pending, the
     * method only saves this town, overwriting any previously saved town. Both paths cost one
     * point of durability.
     */
    private void handleTownBlock(Player player, InteractionHand hand, ItemStack stack, BlockPos townPos, TownblockEntity townblock) {
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_(BLOCK_X)) {
            BlockPos recordedPos = readBlockPos(tag);
            String blockType = tag.m_128461_(BLOCK_TYPE);
            townblock.addBlockInfo(recordedPos, blockType);

            // The recorded entity is looked up in the town's own level, guarded against a null
            // level. If nothing stands at the recorded position now, the town still lists the
            // block but no back-reference is set.
            BlockEntity recordedEntity = townblock.m_58904_() != null
                    ? townblock.m_58904_().m_7702_(recordedPos)
                    : null;
            if (recordedEntity != null) {
                setTownPos(recordedEntity, townPos);
            }

            clearRecordedBlock(tag);
            writeTownPos(tag, townPos);
            player.m_213846_(Component.m_237115_("message.tallaren.block_wand.recorded_to_town"));
            damage(stack, player, hand);
            return;
        }

        writeTownPos(tag, townPos);
        player.m_213846_(Component.m_237115_("message.tallaren.block_wand.recorded_town"));
        damage(stack, player, hand);
    }

    /**
     * Maps the five known block entity types to the type strings stored in the tag and in the
     * town. Any other entity, or null, gives null. These strings must match the cases in
     * recordedMessage.
     */
    private static String blockType(BlockEntity blockEntity) {
        if (blockEntity instanceof HomeblockEntity) return "home_block";
        if (blockEntity instanceof FarmblockEntity) return "farm_block";
        if (blockEntity instanceof MerchantblockEntity) return "merchant_block";
        if (blockEntity instanceof WorkshopblockEntity) return "workshop_block";
        if (blockEntity instanceof ResourceblockEntity) return "resource_block";
        return null;
    }

    /**
     * Sets the town position on any of the five known types and does nothing for other entities,
     * town blocks included.
     */
    private static void setTownPos(BlockEntity blockEntity, BlockPos townPos) {
        if (blockEntity instanceof HomeblockEntity homeblock) {
            homeblock.setTownPos(townPos);
        } else if (blockEntity instanceof FarmblockEntity farmblock) {
            farmblock.setTownPos(townPos);
        } else if (blockEntity instanceof MerchantblockEntity merchantblock) {
            merchantblock.setTownPos(townPos);
        } else if (blockEntity instanceof WorkshopblockEntity workshopblock) {
            workshopblock.setTownPos(townPos);
        } else if (blockEntity instanceof ResourceblockEntity resourceblock) {
            resourceblock.setTownPos(townPos);
        }
    }

    /**
     * Overwrites any pending block, so only the last recorded block is kept, and costs one
     * durability.
     */
    private void recordBlock(Player player, InteractionHand hand, ItemStack stack, BlockPos pos, String blockType) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(BLOCK_X, pos.m_123341_());
        tag.m_128405_(BLOCK_Y, pos.m_123342_());
        tag.m_128405_(BLOCK_Z, pos.m_123343_());
        tag.m_128359_(BLOCK_TYPE, blockType);
        damage(stack, player, hand);
    }

    /**
     * Any type outside the five known strings, such as "unknown", falls to the generic recorded
     * message.
     */
    private static Component recordedMessage(String blockType) {
        return switch (blockType) {
            case "home_block" -> Component.m_237115_("message.tallaren.block_wand.recorded_home");
            case "farm_block" -> Component.m_237115_("message.tallaren.block_wand.recorded_farm");
            case "merchant_block" -> Component.m_237115_("message.tallaren.block_wand.recorded_merchant");
            case "workshop_block" -> Component.m_237115_("message.tallaren.block_wand.recorded_workshop");
            case "resource_block" -> Component.m_237115_("message.tallaren.block_wand.recorded_resource");
            default -> Component.m_237115_("message.tallaren.block_wand.recorded_block");
        };
    }

    private static void writeTownPos(CompoundTag tag, BlockPos townPos) {
        tag.m_128405_(TOWN_X, townPos.m_123341_());
        tag.m_128405_(TOWN_Y, townPos.m_123342_());
        tag.m_128405_(TOWN_Z, townPos.m_123343_());
    }

    /**
     * A missing key reads back as 0, so callers check that TOWN_X is present before calling this.
     */
    private static BlockPos readTownPos(CompoundTag tag) {
        return new BlockPos(tag.m_128451_(TOWN_X), tag.m_128451_(TOWN_Y), tag.m_128451_(TOWN_Z));
    }

    /**
     * Like readTownPos, this is only called after BLOCK_X has been found.
     */
    private static BlockPos readBlockPos(CompoundTag tag) {
        return new BlockPos(tag.m_128451_(BLOCK_X), tag.m_128451_(BLOCK_Y), tag.m_128451_(BLOCK_Z));
    }

    private static void clearRecordedBlock(CompoundTag tag) {
        tag.m_128473_(BLOCK_X);
        tag.m_128473_(BLOCK_Y);
        tag.m_128473_(BLOCK_Z);
        tag.m_128473_(BLOCK_TYPE);
    }

    /**
     * Uses the tag getter that may return null, unlike the getter that creates a tag, so clearing
     * a fresh wand adds no tag. If removing these keys leaves the tag empty, the tag itself is
     * dropped.
     */
    private static void clearState(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }
        clearRecordedBlock(tag);
        tag.m_128473_(TOWN_X);
        tag.m_128473_(TOWN_Y);
        tag.m_128473_(TOWN_Z);
        if (tag.m_128456_()) {
            stack.m_41751_(null);
        }
    }

    /**
     * Costs one point of durability. The callback runs only if this breaks the stack and receives
     * the hand that held it.
     */
    private static void damage(ItemStack stack, Player player, InteractionHand hand) {
        stack.m_41622_(1, player, breakingPlayer -> breakingPlayer.m_21190_(hand));
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag isAdvanced) {
        tooltip.add(Component.m_237115_("tooltip.tallaren.block_wand.record_town"));
        tooltip.add(Component.m_237115_("tooltip.tallaren.block_wand.bind_town_saved"));
        tooltip.add(Component.m_237115_("tooltip.tallaren.block_wand.add_record_to_town"));
        tooltip.add(Component.m_237115_("tooltip.tallaren.block_wand.clear_state"));
        // Shows remaining uses as maximum minus damage. For example, a wand with 64 maximum
        // durability and 10 damage shows 54.
        tooltip.add(Component.m_237110_("tooltip.tallaren.durability", stack.m_41776_() - stack.m_41773_()));
        CompoundTag tag = stack.m_41783_();
        // The pending block and the saved town each appear only when their keys are present.
        if (tag != null && tag.m_128441_(BLOCK_X)) {
            BlockPos pos = readBlockPos(tag);
            tooltip.add(Component.m_237110_("tooltip.tallaren.block_wand.recorded_block_info", tag.m_128461_(BLOCK_TYPE), pos));
        }
        if (tag != null && tag.m_128441_(TOWN_X)) {
            tooltip.add(Component.m_237110_("tooltip.tallaren.block_wand.recorded_town_info", readTownPos(tag)));
        }
        super.m_7373_(stack, level, tooltip, isAdvanced);
    }

    /**
     * This foil (glint) check returns true for every wand, whatever its tag holds.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
