/*
 * Links a SteveEntity to one of the mod's work blocks in two steps. Using the wand while aimed at
 * a Steve stores that entity's UUID and name in the stack's NBT. Using it on a work block then
 * looks that UUID up in the server level and calls the block's binding method. Block-targeted use
 * goes through the UseOnContext handler into bindRecordedSteve, while the general use handler both
 * records Steves and binds to Home, Farm and Merchant blocks with its own branches. Both paths
 * share the SteveUUID and SteveName keys, cost one durability on a successful bind and then clear
 * both keys, which the tooltip also reads.
 */
package com.TallaRen.item;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SteveWand extends Item {
    public SteveWand(Properties properties) {
        super(properties);
    }
    
    /**
     * Runs when the wand is used on a block position. Any block entity that is not one of the six
     * work-block types returns PASS. Otherwise binding is attempted only when level.f_46443_ is
     * false, because bindRecordedSteve casts the level to ServerLevel. The returned result is
     * derived from that same flag.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        // With no player there is nobody to message or to charge durability to, so the use passes
        // untouched.
        if (player == null) {
            return InteractionResult.PASS;
        }

        ItemStack stack = context.m_43722_();
        var blockEntity = level.m_7702_(context.m_8083_());

        // A null block entity fails every instanceof test, so clicking a plain block also passes.
        if (!(blockEntity instanceof HomeblockEntity)
                && !(blockEntity instanceof FarmblockEntity)
                && !(blockEntity instanceof MerchantblockEntity)
                && !(blockEntity instanceof ResourceblockEntity)
                && !(blockEntity instanceof TownblockEntity)
                && !(blockEntity instanceof WorkshopblockEntity)) {
            return InteractionResult.PASS;
        }

        // Given the type check above, bindRecordedSteve returns false only when the wand holds no
        // SteveUUID, so record_first appears only then; a missing Steve or a full town block
        // return true after sending their own message.
        if (!level.f_46443_ && !bindRecordedSteve(level, player, context.m_43724_(), stack, blockEntity)) {
            player.m_213846_(Component.m_237115_("message.tallaren.steve_wand.record_first"));
        }

        return InteractionResult.m_19078_(level.f_46443_);
    }
    
    /**
     * Picks what is under the crosshair within 5 blocks, records a Steve that was hit or that
     * stands within 3 blocks, and otherwise binds the recorded Steve to a Home, Farm or Merchant
     * block that was hit. Every path that records or tries to bind returns m_19090_ with the
     * stack; anything else falls through to the superclass.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        // Raycast using Player's built-in ray trace method
        HitResult raycastResult = user.m_19907_(5.0, 0.0f, false);
        // The block trace ignores entities, so trace entities up to the block hit as well
        Vec3 eyePos = user.m_20299_(0.0f);
        // The look vector scaled by 5.0 matches the block trace reach, and the search box is the
        // player's box stretched along that vector and grown by 1.0 so entities near the line are
        // candidates.
        Vec3 reachVec = user.m_20252_(0.0f).m_82490_(5.0);
        // The limit argument comes from the eye position and the block hit location, so an entity
        // beyond the first block hit is not returned and the block hit stays in effect.
        EntityHitResult entityRaycast = ProjectileUtil.m_37287_(user, eyePos, eyePos.m_82549_(reachVec),
                user.m_20191_().m_82369_(reachVec).m_82400_(1.0),
                candidate -> !candidate.m_5833_() && candidate.m_6087_(),
                eyePos.m_82557_(raycastResult.m_82450_()));
        // An entity hit replaces the block hit, so a Steve standing in front of a block is
        // recorded rather than the block being used.
        if (entityRaycast != null) {
            raycastResult = entityRaycast;
        }

        ItemStack stack = user.m_21120_(hand);

        // Diagnostic output goes to standard output on both sides.
        System.out.println("Steve Wand use method called!");
        System.out.println("Hit result type: " + raycastResult.m_6662_());

        if (raycastResult instanceof EntityHitResult entityHitResult) {
            Entity hitEntity = entityHitResult.m_82443_();
            System.out.println("Hit entity: " + hitEntity.m_7755_() + " (" + hitEntity.getClass().getName() + ")");

            // Only a SteveEntity is recorded; any other hit entity skips the proximity search and
            // block checks, which live in the else branch, and ends at the superclass call.
            if (hitEntity instanceof SteveEntity steveEntity) {
                System.out.println("Hit Steve entity: " + steveEntity.getSteveName());
                // NBT changes, the chat message and durability loss happen only when f_46443_ is
                // false, while both sides return the same holder.
                if (!level.f_46443_) {
                    // Store Steve UUID and name in the item's NBT
                    CompoundTag tag = stack.m_41784_();
                    // Recording overwrites any previous UUID and name, so a wand holds at most one
                    // Steve at a time.
                    tag.m_128362_("SteveUUID", steveEntity.m_20148_());
                    tag.m_128359_("SteveName", steveEntity.m_7755_().getString());

                    // Send feedback message
                    user.m_213846_(Component.m_237115_("message.tallaren.steve_wand.recorded"));

                    // Consume one durability
                    stack.m_41622_(1, user, p -> p.m_21190_(hand));
                }
                return InteractionResultHolder.m_19090_(stack);
            } else {
                System.out.println("Hit entity is not SteveEntity: " + hitEntity.getClass().getName());
            }
        }
        // If no entity was hit, try alternative method - check for Steve entities near the player
        else {
            // Reached whenever the trace result is not an entity hit.
            double reach = 3.0;

            // Search a bounding box around the player for the closest Steve
            Entity closestEntity = null;

            // The search compares squared distances, as the squared start value and the Math.sqrt
            // in the log show: with reach 3.0 the limit is 9.0, so a Steve 2 blocks away (4.0) is
            // taken and one 3.5 away (12.25) is not.
            double closestDistance = reach * reach;

            // The box grows the player's box by 3 in every direction, so its corners reach farther
            // than 3 and the distance test trims those; the strict comparison keeps the first
            // Steve met when two are equally close.
            for (Entity entity : level.m_45933_(user, user.m_20191_().m_82400_(reach))) {
                if (entity != user && entity instanceof SteveEntity) {
                    double distance = user.m_20280_(entity);
                    if (distance < closestDistance) {
                        closestEntity = entity;
                        closestDistance = distance;
                    }
                }
            }

            // Because this search runs before the block checks, a Steve within range is recorded
            // even when the player aims at a Home, Farm or Merchant block, replacing the wand's
            // previous recording.
            if (closestEntity instanceof SteveEntity steveEntity) {
                System.out.println(
                        "Found Steve entity: " + steveEntity.getSteveName() + " at distance: "
                                + Math.sqrt(closestDistance));
                if (!level.f_46443_) {
                    // Store Steve UUID and name in the item's NBT
                    CompoundTag tag = stack.m_41784_();
                    tag.m_128362_("SteveUUID", steveEntity.m_20148_());
                    tag.m_128359_("SteveName", steveEntity.m_7755_().getString());

                    // Send feedback message
                    user.m_213846_(Component.m_237115_("message.tallaren.steve_wand.recorded"));

                    // Consume one durability
                    stack.m_41622_(1, user, p -> p.m_21190_(hand));
                }
                return InteractionResultHolder.m_19090_(stack);
            }

            // Check for hit blocks
            if (raycastResult instanceof BlockHitResult blockHitResult) {
                // Only Home, Farm and Merchant blocks are handled on this path; a Workshop,
                // Resource or Town block hit here drops to the superclass call, so those are bound
                // only through the UseOnContext handler.
                BlockPos targetPos = blockHitResult.m_82425_();
                BlockEntity blockEntity = level.m_7702_(targetPos);

                System.out.println("Hit block at: " + targetPos + ", BlockEntity: "
                        + (blockEntity != null ? blockEntity.getClass().getName() : "null"));

                // Bind recorded Steve to HomeblockEntity
                if (blockEntity instanceof HomeblockEntity homeblockEntity) {
                    System.out.println("Hit HomeblockEntity");
                    // On the server, a missing Steve sends not_found and keeps the recorded UUID
                    // for a later attempt, while a successful bind spends one durability and
                    // clears both keys.
                    if (!level.f_46443_) {
                        // Check for a stored Steve UUID in the item's NBT
                        CompoundTag tag = stack.m_41783_();
                        if (tag != null && tag.m_128403_("SteveUUID")) {
                            java.util.UUID steveUUID = tag.m_128342_("SteveUUID");
                            System.out.println("Found Steve UUID in wand: " + steveUUID);
                            // Find the Steve entity in the world
                            Entity entity = ((ServerLevel) level).m_8791_(steveUUID);
                            // The lookup runs on this one ServerLevel; any result that is not a
                            // SteveEntity, null included, leads to not_found.
                            if (entity instanceof SteveEntity steveEntity) {
                                System.out.println("Found Steve entity by UUID: " + steveEntity.getSteveName());
                                homeblockEntity.bindEntity(steveEntity);
                                user.m_213846_(Component.m_237115_(
                                        "message.tallaren.steve_wand.bound_home"));
                                // Consume one durability
                                stack.m_41622_(1, user, p -> p.m_21190_(hand));
                                // Clear the recorded Steve
                                tag.m_128473_("SteveUUID");
                                tag.m_128473_("SteveName");
                            } else {
                                System.out.println("Could not find Steve entity by UUID: " + steveUUID);
                                user.m_213846_(
                                        Component.m_237115_("message.tallaren.steve_wand.not_found"));
                            }
                        } else {
                            System.out.println("No Steve UUID found in wand");
                            user.m_213846_(
                                    Component.m_237115_("message.tallaren.steve_wand.record_first"));
                        }
                    }
                    return InteractionResultHolder.m_19090_(stack);
                }

                // Bind recorded Steve to FarmblockEntity
                if (blockEntity instanceof FarmblockEntity farmblockEntity) {
                    // Same flow as the home branch above, differing only in the bind target and
                    // the bound_farm message.
                    System.out.println("Hit FarmblockEntity");
                    if (!level.f_46443_) {
                        // Check for a stored Steve UUID in the item's NBT
                        CompoundTag tag = stack.m_41783_();
                        if (tag != null && tag.m_128403_("SteveUUID")) {
                            java.util.UUID steveUUID = tag.m_128342_("SteveUUID");
                            System.out.println("Found Steve UUID in wand: " + steveUUID);
                            Entity entity = ((ServerLevel) level).m_8791_(steveUUID);
                            if (entity instanceof SteveEntity steveEntity) {
                                System.out.println("Found Steve entity by UUID: " + steveEntity.getSteveName());
                                farmblockEntity.bindEntity(steveEntity);
                                user.m_213846_(
                                        Component.m_237115_("message.tallaren.steve_wand.bound_farm"));
                                stack.m_41622_(1, user, p -> p.m_21190_(hand));
                                tag.m_128473_("SteveUUID");
                                tag.m_128473_("SteveName");
                            } else {
                                System.out.println("Could not find Steve entity by UUID: " + steveUUID);
                                user.m_213846_(
                                        Component.m_237115_("message.tallaren.steve_wand.not_found"));
                            }
                        } else {
                            System.out.println("No Steve UUID found in wand");
                            user.m_213846_(
                                    Component.m_237115_("message.tallaren.steve_wand.record_first"));
                        }
                    }
                    return InteractionResultHolder.m_19090_(stack);
                }

                // Bind recorded Steve to MerchantblockEntity
                if (blockEntity instanceof MerchantblockEntity merchantblockEntity) {
                    // Same flow again, with the merchant bind target and the bound_merchant
                    // message.
                    System.out.println("Hit MerchantblockEntity");
                    if (!level.f_46443_) {
                        // Check for a stored Steve UUID in the item's NBT
                        CompoundTag tag = stack.m_41783_();
                        if (tag != null && tag.m_128403_("SteveUUID")) {
                            java.util.UUID steveUUID = tag.m_128342_("SteveUUID");
                            System.out.println("Found Steve UUID in wand: " + steveUUID);
                            Entity entity = ((ServerLevel) level).m_8791_(steveUUID);
                            if (entity instanceof SteveEntity steveEntity) {
                                System.out.println("Found Steve entity by UUID: " + steveEntity.getSteveName());
                                merchantblockEntity.bindEntity(steveEntity);
                                user.m_213846_(
                                        Component.m_237115_("message.tallaren.steve_wand.bound_merchant"));
                                stack.m_41622_(1, user, p -> p.m_21190_(hand));
                                tag.m_128473_("SteveUUID");
                                tag.m_128473_("SteveName");
                            } else {
                                System.out.println("Could not find Steve entity by UUID: " + steveUUID);
                                user.m_213846_(
                                        Component.m_237115_("message.tallaren.steve_wand.not_found"));
                            }
                        } else {
                            System.out.println("No Steve UUID found in wand");
                            user.m_213846_(
                                    Component.m_237115_("message.tallaren.steve_wand.record_first"));
                        }
                    }
                    return InteractionResultHolder.m_19090_(stack);
                }
            } else {
                System.out.println("Hit result is not entity or block: " + raycastResult.m_6662_());
            }
        }

        // Reached when nothing was recorded or bound: a non-Steve entity hit, no nearby Steve and
        // no Home, Farm or Merchant block, or some other hit result.
        return super.m_7203_(level, user, hand);
    }

    /**
     * Binds the Steve recorded on the stack to the given block entity and reports whether the
     * click was handled. It returns false when the stack has no SteveUUID or the block entity is
     * none of the six types, and true once it has sent a message, whether the bind worked or not.
     * The ServerLevel cast requires callers to check f_46443_ first.
     */
    private boolean bindRecordedSteve(Level level, Player player, InteractionHand hand, ItemStack stack, BlockEntity blockEntity) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128403_("SteveUUID")) {
            return false;
        }

        java.util.UUID steveUUID = tag.m_128342_("SteveUUID");
        Entity entity = ((ServerLevel) level).m_8791_(steveUUID);
        // A missing Steve returns true without spending durability or clearing the tag, so the
        // recording survives for another try.
        if (!(entity instanceof SteveEntity steveEntity)) {
            player.m_213846_(Component.m_237115_("message.tallaren.steve_wand.not_found"));
            return true;
        }

        if (blockEntity instanceof HomeblockEntity homeblockEntity) {
            homeblockEntity.bindEntity(steveEntity);
            player.m_213846_(Component.m_237115_("message.tallaren.steve_wand.bound_home"));
        } else if (blockEntity instanceof FarmblockEntity farmblockEntity) {
            farmblockEntity.bindEntity(steveEntity);
            player.m_213846_(Component.m_237115_("message.tallaren.steve_wand.bound_farm"));
        } else if (blockEntity instanceof MerchantblockEntity merchantblockEntity) {
            merchantblockEntity.bindEntity(steveEntity);
            player.m_213846_(Component.m_237115_("message.tallaren.steve_wand.bound_merchant"));
        } else if (blockEntity instanceof WorkshopblockEntity workshopblockEntity) {
            workshopblockEntity.bindEntity(steveEntity);
            player.m_213846_(Component.m_237115_("message.tallaren.steve_wand.bound_workshop"));
        } else if (blockEntity instanceof ResourceblockEntity resourceblockEntity) {
            resourceblockEntity.bindEntity(steveEntity);
            player.m_213846_(Component.m_237115_("message.tallaren.steve_wand.bound_resource"));
        } else if (blockEntity instanceof TownblockEntity townblockEntity) {
            // When m_6144_ is true the Steve is added as a manual resident with no capacity check;
            // otherwise it is bound as an employee, subject to the capacity.
            if (player.m_6144_()) {
                townblockEntity.addManualResident(steveEntity);
                player.m_213846_(Component.m_237115_("message.tallaren.steve_wand.bound_town_resident"));
            } else {
                // With a capacity of 4 and 4 bound entities the check fails, the full message is
                // sent, and the early return keeps both the durability and the recording.
                if (townblockEntity.getBoundEntityCount() >= townblockEntity.getBindingCapacity()) {
                    player.m_213846_(Component.m_237115_("message.tallaren.steve_wand.bound_town_full"));
                    return true;
                }
                townblockEntity.bindEntity(steveEntity);
                player.m_213846_(
                        Component.m_237115_("message.tallaren.steve_wand.bound_town_employee"));
            }
        } else {
            // Not reached from the UseOnContext handler, which already filters to these six types;
            // any other block entity is reported as not handled.
            return false;
        }

        // Reached only after one of the bind calls, so every successful branch spends one
        // durability and clears the recording here.
        stack.m_41622_(1, player, broken -> broken.m_21190_(hand));
        tag.m_128473_("SteveUUID");
        tag.m_128473_("SteveName");
        return true;
    }

    /**
     * Builds the hover text: two usage lines, the durability line, the recorded name if any, and
     * on a server level a live lookup of the recorded Steve.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltipComponents,
            TooltipFlag isAdvanced) {
        tooltipComponents
                .add(Component.m_237115_("tooltip.tallaren.steve_wand.record_entity"));
        tooltipComponents.add(Component.m_237115_("tooltip.tallaren.steve_wand.bind_block"));
        // The durability value is m_41776_ minus m_41773_, e.g. 64 and 10 give 54.
        tooltipComponents
                .add(Component.m_237110_("tooltip.tallaren.durability", stack.m_41776_() - stack.m_41773_()));
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128403_("SteveUUID")) {
            // An empty stored name shows the entity.tallaren.steve.unnamed text instead of a
            // blank.
            String steveName = tag.m_128461_("SteveName");
            tooltipComponents.add(Component.m_237110_("tooltip.tallaren.steve_wand.recorded",
                    steveName.isEmpty() ? Component.m_237115_("entity.tallaren.steve.unnamed")
                            : Component.m_237113_(steveName)));
        }

        // The live lookup needs a ServerLevel, so a client or null level skips it and only the
        // stored name above appears.
        if (tag != null && tag.m_128403_("SteveUUID") && level instanceof ServerLevel) {
            java.util.UUID steveUUID = tag.m_128342_("SteveUUID");
            Entity entity = ((ServerLevel) level).m_8791_(steveUUID);
            // Shows the Steve's current getSteveName value, which can differ from the name stored
            // when it was recorded; a failed lookup reuses the not_found message text as a tooltip
            // line.
            if (entity instanceof SteveEntity steveEntity) {
                tooltipComponents.add(Component.m_237110_("tooltip.tallaren.steve_wand.bound",
                        steveEntity.getSteveName()));
            } else {
                tooltipComponents.add(Component.m_237115_("message.tallaren.steve_wand.not_found"));
            }
        }
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
    }

    /**
     * Returns true for every stack, whatever its tag or damage.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }
}
