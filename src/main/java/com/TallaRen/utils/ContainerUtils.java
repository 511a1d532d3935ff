/*
 * Moves items between a SteveEntity's own inventory and the containers listed on one of its
 * blocks, and reads counts and stacks from those containers. Each public method first finds a
 * home, merchant, workshop or resource block entity from a position array stored on the entity,
 * then hands that block's container positions to a private loop. Each loop resolves every position
 * to an inventory and walks its slots in order, skipping positions that do not resolve. Home
 * lookup reads getHomePos, while the merchant, workshop and resource lookups all read getWorkPos,
 * so at most one of those three succeeds for a given position.
 */
package com.TallaRen.utils;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

/**
 * Stateless holder of static helpers; every method returns 0, an empty map or an empty list when
 * the entity, its level, or the needed block is missing.
 */
public class ContainerUtils {

    /**
     * A null item returns 0 before any ItemStack is built; otherwise the item is wrapped in a
     * fresh stack and matched like a prototype.
     */
    public static int takeItemsFromHome(SteveEntity steve, Item item, int maxCount) {
        if (item == null) {
            return 0;
        }
        return takeItemsFromHome(steve, new ItemStack(item), maxCount);
    }

    /**
     * Returns how many items the entity's inventory actually accepted, which may be less than
     * maxCount when the containers run short or the inventory fills.
     */
    public static int takeItemsFromHome(SteveEntity steve, ItemStack prototype, int maxCount) {
        HomeblockEntity home = getHomeBlock(steve);
        if (home == null) {
            return 0;
        }
        return takeItemsFromContainerPositions(steve, home.getContainerPositions(), prototype, maxCount);
    }

    /**
     * Unlike the take methods, this reduces matching container stacks without offering the items
     * to the entity, so the removed items are not added anywhere.
     */
    public static int removeItemsFromHome(SteveEntity steve, ItemStack prototype, int maxCount) {
        HomeblockEntity home = getHomeBlock(steve);
        if (home == null) {
            return 0;
        }
        return removeItemsFromContainerPositions(steve, home.getContainerPositions(), prototype, maxCount);
    }

    /**
     * Only writes into the home containers and never touches the entity's inventory; the return
     * value is how many of count found room.
     */
    public static int storeItemsToHome(SteveEntity steve, ItemStack prototype, int count) {
        HomeblockEntity home = getHomeBlock(steve);
        if (home == null) {
            return 0;
        }
        return storeItemsToContainerPositions(steve, home.getContainerPositions(), prototype, count);
    }

    public static int takeItemsFromMerchant(SteveEntity steve, Item item, int maxCount) {
        if (item == null) {
            return 0;
        }
        return takeItemsFromMerchant(steve, new ItemStack(item), maxCount);
    }

    public static int takeItemsFromMerchant(SteveEntity steve, ItemStack prototype, int maxCount) {
        MerchantblockEntity merchant = getMerchantBlock(steve);
        if (merchant == null) {
            return 0;
        }
        return takeItemsFromContainerPositions(steve, merchant.getContainerPositions(), prototype, maxCount);
    }

    /**
     * Unlike takeItemsFromContainerPositions, there is no quota, and a slot the entity cannot
     * accept from is skipped rather than ending the walk. A null filter accepts every non-empty
     * stack, and the LinkedHashMap keeps items in the order they were first taken.
     */
    public static Map<Item, Integer> takeAllItemsFromMerchant(SteveEntity steve, Predicate<ItemStack> filter) {
        Map<Item, Integer> takenItems = new LinkedHashMap<>();
        MerchantblockEntity merchant = getMerchantBlock(steve);
        if (merchant == null || steve.m_9236_() == null) {
            return takenItems;
        }

        for (BlockPos containerPos : merchant.getContainerPositions()) {
            Container inventory = inventoryAt(steve.m_9236_(), containerPos);
            if (inventory == null) {
                continue;
            }

            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (stack.m_41619_() || (filter != null && !filter.test(stack))) {
                    continue;
                }

                // The whole slot is offered, and accepted is the offered amount minus what
                // addItemSafe hands back; for example, 64 offered with 40 returned gives 24.
                ItemStack takeStack = stack.m_41777_();
                ItemStack remaining = InventoryUtils.addItemSafe(steve, takeStack);
                int accepted = takeStack.m_41613_() - remaining.m_41613_();
                if (accepted <= 0) {
                    continue;
                }

                // The container stack is reduced only by the accepted amount, so anything the
                // entity refused stays in the slot.
                stack.m_41774_(accepted);
                if (stack.m_41619_()) {
                    inventory.m_6836_(slot, ItemStack.f_41583_);
                }
                inventory.m_6596_();
                takenItems.merge(takeStack.m_41720_(), accepted, Integer::sum);
            }
        }

        return takenItems;
    }

    /**
     * Same null-item guard and prototype wrapping as the home and merchant overloads.
     */
    public static int takeItemsFromWorkshop(SteveEntity steve, Item item, int maxCount) {
        if (item == null) {
            return 0;
        }
        return takeItemsFromWorkshop(steve, new ItemStack(item), maxCount);
    }

    public static int takeItemsFromWorkshop(SteveEntity steve, ItemStack prototype, int maxCount) {
        WorkshopblockEntity workshop = getWorkshopBlock(steve);
        if (workshop == null) {
            return 0;
        }
        return takeItemsFromContainerPositions(steve, workshop.getContainerPositions(), prototype, maxCount);
    }

    /**
     * Like storeItemsToHome, but the target containers come from the merchant block at the work
     * position.
     */
    public static int storeItemsToMerchant(SteveEntity steve, ItemStack prototype, int count) {
        MerchantblockEntity merchant = getMerchantBlock(steve);
        if (merchant == null) {
            return 0;
        }
        return storeItemsToContainerPositions(steve, merchant.getContainerPositions(), prototype, count);
    }

    public static int storeItemsToWorkshop(SteveEntity steve, ItemStack prototype, int count) {
        WorkshopblockEntity workshop = getWorkshopBlock(steve);
        if (workshop == null) {
            return 0;
        }
        return storeItemsToContainerPositions(steve, workshop.getContainerPositions(), prototype, count);
    }

    /**
     * The resource block is found at the same work position used by the merchant and workshop
     * lookups.
     */
    public static int storeItemsToResource(SteveEntity steve, ItemStack prototype, int count) {
        ResourceblockEntity resource = getResourceBlock(steve);
        if (resource == null) {
            return 0;
        }
        return storeItemsToContainerPositions(steve, resource.getContainerPositions(), prototype, count);
    }

    public static int takeItemsFromResource(SteveEntity steve, Item item, int maxCount) {
        if (item == null) {
            return 0;
        }
        return takeItemsFromResource(steve, new ItemStack(item), maxCount);
    }

    public static int takeItemsFromResource(SteveEntity steve, ItemStack prototype, int maxCount) {
        ResourceblockEntity resource = getResourceBlock(steve);
        if (resource == null) {
            return 0;
        }
        return takeItemsFromContainerPositions(steve, resource.getContainerPositions(), prototype, maxCount);
    }

    /**
     * Tries four item kinds in a fixed order, asking each call only for the quota still open; for
     * example, with maxCount 10, a first call that yields 6 leaves 4 for the second.
     */
    public static int takeSeedsFromHome(SteveEntity steve, int maxCount) {
        if (steve == null || maxCount <= 0) {
            return 0;
        }

        int taken = 0;
        taken += takeItemsFromHome(steve, Items.f_42404_, maxCount - taken);
        if (taken < maxCount) {
            taken += takeItemsFromHome(steve, Items.f_42619_, maxCount - taken);
        }
        if (taken < maxCount) {
            taken += takeItemsFromHome(steve, Items.f_42620_, maxCount - taken);
        }
        if (taken < maxCount) {
            taken += takeItemsFromHome(steve, Items.f_42733_, maxCount - taken);
        }
        return taken;
    }

    /**
     * Counts every stack that matches a fresh stack of the item under m_150942_, summed across all
     * home containers.
     */
    public static int getItemCountInHome(SteveEntity steve, Item item) {
        HomeblockEntity home = getHomeBlock(steve);
        if (home == null || item == null) {
            return 0;
        }
        return countItemInContainerPositions(steve, home.getContainerPositions(), new ItemStack(item));
    }

    public static int getItemCountInHome(SteveEntity steve, ItemStack prototype) {
        HomeblockEntity home = getHomeBlock(steve);
        if (home == null || prototype == null || prototype.m_41619_()) {
            return 0;
        }
        return countItemInContainerPositions(steve, home.getContainerPositions(), prototype);
    }

    /**
     * Sums amounts per item across all slots and containers, but only for items in the set; an
     * item with no stacks gets no key at all rather than 0.
     */
    public static Map<Item, Integer> getItemCountsInHome(SteveEntity steve, Set<Item> items) {
        Map<Item, Integer> counts = new HashMap<>();
        HomeblockEntity home = getHomeBlock(steve);
        if (home == null || items == null || items.isEmpty() || steve.m_9236_() == null) {
            return counts;
        }

        for (BlockPos containerPos : home.getContainerPositions()) {
            Container inventory = inventoryAt(steve.m_9236_(), containerPos);
            if (inventory == null) {
                continue;
            }

            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (stack.m_41619_() || !items.contains(stack.m_41720_())) {
                    continue;
                }
                counts.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
            }
        }

        return counts;
    }

    /**
     * Adds the m_41777_ result of each non-empty stack, in container order and then slot order,
     * rather than the slot's own stack object.
     */
    public static List<ItemStack> getStacksInHome(SteveEntity steve) {
        List<ItemStack> stacks = new ArrayList<>();
        HomeblockEntity home = getHomeBlock(steve);
        if (home == null || steve.m_9236_() == null) {
            return stacks;
        }

        for (BlockPos containerPos : home.getContainerPositions()) {
            Container inventory = inventoryAt(steve.m_9236_(), containerPos);
            if (inventory == null) {
                continue;
            }

            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (!stack.m_41619_()) {
                    stacks.add(stack.m_41777_());
                }
            }
        }

        return stacks;
    }

    /**
     * Walks containers in list order and slots in index order, offering each matching stack up to
     * the remaining quota. For example, with maxCount 20 and matching slots of 15 and 10, the
     * first gives 15 and the second is capped at min(10, 5) = 5. The first slot the entity accepts
     * nothing from ends the whole call, because later slots would be refused too.
     */
    private static int takeItemsFromContainerPositions(
            SteveEntity steve,
            List<BlockPos> containerPositions,
            ItemStack prototype,
            int maxCount
    ) {
        if (steve == null || prototype == null || prototype.m_41619_() || maxCount <= 0 || steve.m_9236_() == null) {
            return 0;
        }

        int taken = 0;
        for (BlockPos containerPos : containerPositions) {
            Container inventory = inventoryAt(steve.m_9236_(), containerPos);
            if (inventory == null) {
                continue;
            }

            for (int slot = 0; slot < inventory.m_6643_() && taken < maxCount; slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (stack.m_41619_() || !ItemStack.m_150942_(stack, prototype)) {
                    continue;
                }

                int take = Math.min(stack.m_41613_(), maxCount - taken);
                ItemStack takeStack = stack.m_41777_();
                takeStack.m_41764_(take);

                ItemStack remaining = InventoryUtils.addItemSafe(steve, takeStack);
                // addItemSafe may return a partial remainder, so only the accepted part is counted
                // and removed from the slot.
                int accepted = take - remaining.m_41613_();
                if (accepted <= 0) {
                    return taken;
                }

                stack.m_41774_(accepted);
                // A stack left at m_41619_ is replaced with ItemStack.f_41583_ instead of being
                // kept in the slot.
                if (stack.m_41619_()) {
                    inventory.m_6836_(slot, ItemStack.f_41583_);
                }
                inventory.m_6596_();
                taken += accepted;
            }

            // The inner loop stops once the quota is met, and this break keeps the remaining
            // containers from being opened at all.
            if (taken >= maxCount) {
                break;
            }
        }

        return taken;
    }

    /**
     * Follows the same walk and quota as the take loop, but removes straight from the slots with
     * no acceptance step, so every matched amount up to maxCount is removed.
     */
    private static int removeItemsFromContainerPositions(
            SteveEntity steve,
            List<BlockPos> containerPositions,
            ItemStack prototype,
            int maxCount
    ) {
        if (steve == null || prototype == null || prototype.m_41619_() || maxCount <= 0 || steve.m_9236_() == null) {
            return 0;
        }

        int removed = 0;
        for (BlockPos containerPos : containerPositions) {
            Container inventory = inventoryAt(steve.m_9236_(), containerPos);
            if (inventory == null) {
                continue;
            }

            for (int slot = 0; slot < inventory.m_6643_() && removed < maxCount; slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (stack.m_41619_() || !ItemStack.m_150942_(stack, prototype)) {
                    continue;
                }

                int take = Math.min(stack.m_41613_(), maxCount - removed);
                stack.m_41774_(take);
                if (stack.m_41619_()) {
                    inventory.m_6836_(slot, ItemStack.f_41583_);
                }
                inventory.m_6596_();
                removed += take;
            }

            if (removed >= maxCount) {
                break;
            }
        }

        return removed;
    }

    /**
     * Fills each container in two passes. First it tops up matching stacks below their m_41741_
     * limit, then it puts new stacks into slots where m_41619_ holds, each capped at that limit.
     * For example, with a limit of 64 and count 100 against one existing stack of 50, the passes
     * place 14, then 64, then 22. Whatever fits nowhere is just left out of the return value.
     */
    private static int storeItemsToContainerPositions(
            SteveEntity steve,
            List<BlockPos> containerPositions,
            ItemStack prototype,
            int count
    ) {
        if (steve == null || prototype == null || prototype.m_41619_() || count <= 0 || steve.m_9236_() == null) {
            return 0;
        }

        int stored = 0;
        // The work copy is resized to count so the prototype's own amount is ignored and never
        // changed.
        ItemStack stackToStore = prototype.m_41777_();
        stackToStore.m_41764_(count);

        for (BlockPos containerPos : containerPositions) {
            Container inventory = inventoryAt(steve.m_9236_(), containerPos);
            if (inventory == null) {
                continue;
            }

            for (int slot = 0; slot < inventory.m_6643_() && !stackToStore.m_41619_(); slot++) {
                ItemStack containerStack = inventory.m_8020_(slot);
                if (containerStack.m_41619_() || !ItemStack.m_150942_(containerStack, stackToStore)) {
                    continue;
                }

                // A full matching stack is passed over here, and the remainder goes to the
                // empty-slot pass.
                if (containerStack.m_41613_() >= containerStack.m_41741_()) {
                    continue;
                }

                int transfer = Math.min(containerStack.m_41741_() - containerStack.m_41613_(), stackToStore.m_41613_());
                containerStack.m_41769_(transfer);
                stackToStore.m_41774_(transfer);
                stored += transfer;
            }

            for (int slot = 0; slot < inventory.m_6643_() && !stackToStore.m_41619_(); slot++) {
                if (!inventory.m_8020_(slot).m_41619_()) {
                    continue;
                }

                int transfer = Math.min(stackToStore.m_41741_(), stackToStore.m_41613_());
                ItemStack placed = stackToStore.m_41777_();
                placed.m_41764_(transfer);
                inventory.m_6836_(slot, placed);
                stackToStore.m_41774_(transfer);
                stored += transfer;
            }

            // m_6596_ is called once per visited container, even when neither pass moved anything
            // into it.
            inventory.m_6596_();
            if (stored >= count) {
                break;
            }
        }

        return stored;
    }

    /**
     * Counts matches only and changes no slots; positions without a container add nothing.
     */
    private static int countItemInContainerPositions(
            SteveEntity steve,
            List<BlockPos> containerPositions,
            ItemStack prototype
    ) {
        if (steve == null || prototype == null || prototype.m_41619_() || steve.m_9236_() == null) {
            return 0;
        }

        int count = 0;
        for (BlockPos containerPos : containerPositions) {
            Container inventory = inventoryAt(steve.m_9236_(), containerPos);
            if (inventory == null) {
                continue;
            }

            for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                ItemStack stack = inventory.m_8020_(slot);
                if (!stack.m_41619_() && ItemStack.m_150942_(stack, prototype)) {
                    count += stack.m_41613_();
                }
            }
        }
        return count;
    }

    /**
     * Only RandomizableContainerBlockEntity instances count as inventories; any other block
     * entity, or none, yields null and callers skip that position.
     */
    private static Container inventoryAt(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity instanceof RandomizableContainerBlockEntity container ? container : null;
    }

    /**
     * The stored position must be a three-element array, and a y value of -1 is treated as unset;
     * the block entity found there must also be a HomeblockEntity.
     */
    private static HomeblockEntity getHomeBlock(SteveEntity steve) {
        if (steve == null || steve.m_9236_() == null) {
            return null;
        }

        int[] homePos = steve.getHomePos();
        if (homePos == null || homePos.length != 3 || homePos[1] == -1) {
            return null;
        }

        BlockEntity be = steve.m_9236_().m_7702_(new BlockPos(homePos[0], homePos[1], homePos[2]));
        return be instanceof HomeblockEntity home ? home : null;
    }

    /**
     * Reads the same work position as the workshop and resource lookups, and succeeds only if a
     * MerchantblockEntity sits there.
     */
    private static MerchantblockEntity getMerchantBlock(SteveEntity steve) {
        if (steve == null || steve.m_9236_() == null) {
            return null;
        }

        int[] merchantPos = steve.getWorkPos();
        if (merchantPos == null || merchantPos.length != 3 || merchantPos[1] == -1) {
            return null;
        }

        BlockEntity be = steve.m_9236_().m_7702_(new BlockPos(merchantPos[0], merchantPos[1], merchantPos[2]));
        return be instanceof MerchantblockEntity merchant ? merchant : null;
    }

    /**
     * Returns null when the block entity at the work position is a merchant or resource block
     * instead of a workshop.
     */
    private static WorkshopblockEntity getWorkshopBlock(SteveEntity steve) {
        if (steve == null || steve.m_9236_() == null) {
            return null;
        }

        int[] workPos = steve.getWorkPos();
        if (workPos == null || workPos.length != 3 || workPos[1] == -1) {
            return null;
        }

        BlockEntity be = steve.m_9236_().m_7702_(new BlockPos(workPos[0], workPos[1], workPos[2]));
        return be instanceof WorkshopblockEntity workshop ? workshop : null;
    }

    /**
     * Same position checks as the other work lookups, but only a ResourceblockEntity is accepted.
     */
    private static ResourceblockEntity getResourceBlock(SteveEntity steve) {
        if (steve == null || steve.m_9236_() == null) {
            return null;
        }

        int[] workPos = steve.getWorkPos();
        if (workPos == null || workPos.length != 3 || workPos[1] == -1) {
            return null;
        }

        BlockEntity be = steve.m_9236_().m_7702_(new BlockPos(workPos[0], workPos[1], workPos[2]));
        return be instanceof ResourceblockEntity resource ? resource : null;
    }
}
