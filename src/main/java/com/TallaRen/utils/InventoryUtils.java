/*
 * Static helpers that count, add, remove and clear items in a SteveEntity's inventory, which is
 * read as a list of ItemStack from getInventory and replaced as a whole through setInventory.
 * Counting sums m_41613_ over matching entries, matched either by reference equality of m_41720_
 * with an Item or by ItemStack.m_150942_ against a prototype stack. Methods that change the
 * inventory build a new ArrayList from getInventory, change it, and pass that list to
 * setInventory. Both removeExact overloads check the total before removing anything, so when there
 * is too little they return false and the inventory is not changed.
 */
package com.TallaRen.utils;

import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class InventoryUtils {
    
    /**
     * 检查 Steve 是否拥有指定物品
     */
    public static boolean hasItem(SteveEntity steve, Item item) {
        return getCount(steve, item) > 0;
    }
    
    /**
     * 获取 Steve 拥有的指定物品数量
     */
    public static int getCount(SteveEntity steve, Item item) {
        int count = 0;
        // The loop runs over a new ArrayList built from getInventory, not over the list object the
        // entity returned.
        List<ItemStack> inventory = new ArrayList<>(steve.getInventory());
        
        for (ItemStack stack : inventory) {
            // Only a stack whose m_41720_ is the same object as item counts, whatever else differs
            // between stacks. For example, matching stacks with m_41613_ of 5 and 12 give 17.
            if (stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        
        return count;
    }

    public static int getCount(SteveEntity steve, ItemStack prototype) {
        // A null prototype, or one for which m_41619_ holds, returns 0 without reading the
        // inventory.
        if (prototype == null || prototype.m_41619_()) {
            return 0;
        }

        int count = 0;
        List<ItemStack> inventory = new ArrayList<>(steve.getInventory());
        for (ItemStack stack : inventory) {
            // Matches with ItemStack.m_150942_ against the prototype instead of comparing m_41720_
            // by reference.
            if (ItemStack.m_150942_(stack, prototype)) {
                count += stack.m_41613_();
            }
        }

        return count;
    }
    
    /**
     * 安全地添加物品到 Steve 的背包
     * 处理堆叠、自动扩容
     * @return 未能放入的剩余物品
     */
    public static ItemStack addItemSafe(SteveEntity steve, ItemStack stack) {
        // If stack satisfies m_41619_, this returns ItemStack.f_41583_ at once and setInventory is
        // never called.
        if (stack.m_41619_()) return ItemStack.f_41583_;
        
        List<ItemStack> inventory = new ArrayList<>(steve.getInventory());
        // The loops shrink remaining, which comes from stack.m_41777_(), and never call m_41774_
        // on the caller's stack.
        ItemStack remaining = stack.m_41777_();
        
        // 1. 尝试堆叠到现有槽位
        for (ItemStack invStack : inventory) {
            if (ItemStack.m_150942_(invStack, remaining)) {
                // Room in a slot is m_41741_ minus m_41613_. With a limit of 64, 60 already held
                // and 10 remaining, canAdd is 4: the slot grows by 4 and remaining keeps 6.
                int canAdd = Math.min(remaining.m_41613_(), invStack.m_41741_() - invStack.m_41613_());
                if (canAdd > 0) {
                    invStack.m_41769_(canAdd);
                    remaining.m_41774_(canAdd);
                }
            }
            if (remaining.m_41619_()) break;
        }
        
        // 2. 如果还有剩余，追加为新的堆叠
        while (!remaining.m_41619_()) {
            int put = Math.min(remaining.m_41613_(), remaining.m_41741_());
            ItemStack newStack = remaining.m_41777_();
            newStack.m_41764_(put);
            inventory.add(newStack);
            remaining.m_41774_(put);
        }
        
        // 回写背包
        steve.setInventory(inventory);
        
        return remaining.m_41619_() ? ItemStack.f_41583_ : remaining;
    }
    
    /**
     * 从背包中移除指定数量的物品
     * @return 实际移除的数量
     */
    public static int removeItem(SteveEntity steve, Item item, int count) {
        int removed = 0;
        List<ItemStack> inventory = new ArrayList<>(steve.getInventory());
        
        // The loop also stops as soon as removed reaches count, so a count of zero or less removes
        // nothing and returns 0.
        for (int i = 0; i < inventory.size() && removed < count; i++) {
            ItemStack stack = inventory.get(i);
            if (stack.m_41720_() == item) {
                // Takes from the front of the list. Asking for 10 from matching stacks of 4 and 8
                // takes 4, then 6, leaves 2 in the second stack and returns 10.
                int toRemove = Math.min(stack.m_41613_(), count - removed);
                stack.m_41774_(toRemove);
                removed += toRemove;
                
                if (stack.m_41619_()) {
                    // A drained stack is replaced in place instead of removed, so the indexes stay
                    // valid while the loop runs.
                    inventory.set(i, ItemStack.f_41583_);
                }
            }
        }
        
        // 清理空栈
        inventory.removeIf(ItemStack::m_41619_);
        // The removeIf just before this drops every entry for which m_41619_ holds, including ones
        // that were already that way before the call. The stored list therefore gets shorter,
        // which lowers what getEmptySlotCount reports.
        steve.setInventory(inventory);
        
        return removed;
    }

    public static boolean removeExact(SteveEntity steve, Item item, int count) {
        // When the total is too small, this returns before anything is removed. Otherwise it
        // delegates to removeItem and treats any shortfall as failure after printing to standard
        // error.
        if (getCount(steve, item) < count) {
            return false;
        }

        int removed = removeItem(steve, item, count);
        if (removed != count) {
            System.err.println("[InventoryUtils] Transaction mismatch: expected remove " + count
                    + " of " + item + ", actually removed " + removed);
            return false;
        }
        return true;
    }

    public static boolean removeExact(SteveEntity steve, ItemStack prototype, int count) {
        // Same check-first rule as the Item overload, but matching uses m_150942_ against
        // prototype, and removal runs inline instead of through removeItem. A null or m_41619_
        // prototype returns false.
        if (prototype == null || prototype.m_41619_() || getCount(steve, prototype) < count) {
            return false;
        }

        int removed = 0;
        List<ItemStack> inventory = new ArrayList<>(steve.getInventory());
        for (int i = 0; i < inventory.size() && removed < count; i++) {
            ItemStack stack = inventory.get(i);
            if (ItemStack.m_150942_(stack, prototype)) {
                int toRemove = Math.min(stack.m_41613_(), count - removed);
                stack.m_41774_(toRemove);
                removed += toRemove;
                if (stack.m_41619_()) {
                    inventory.set(i, ItemStack.f_41583_);
                }
            }
        }

        // As in removeItem, drained entries are set to f_41583_ inside the loop and stripped from
        // the list here before it is stored.
        inventory.removeIf(ItemStack::m_41619_);
        steve.setInventory(inventory);
        return removed == count;
    }
    
    /**
     * 检查背包是否已满：没有任何空槽位时视为已满
     */
    public static boolean isInventoryFull(SteveEntity steve) {
        // An empty list has no entry for which m_41619_ holds, so it reports full.
        List<ItemStack> inventory = steve.getInventory();
        for (ItemStack stack : inventory) {
            if (stack.m_41619_()) return false;
        }
        return true;
    }

    public static int getEmptySlotCount(SteveEntity steve) {
        int count = 0;
        List<ItemStack> inventory = steve.getInventory();
        for (ItemStack stack : inventory) {
            if (stack.m_41619_()) {
                count++;
            }
        }
        return count;
    }

    /**
     * 清空背包
     */
    public static void clearInventory(SteveEntity steve) {
        // Keeps the list length and fills every position with f_41583_. Afterwards
        // getEmptySlotCount equals the former size, and isInventoryFull is false unless the list
        // was empty.
        List<ItemStack> inventory = new ArrayList<>(steve.getInventory());
        for (int i = 0; i < inventory.size(); i++) {
            inventory.set(i, ItemStack.f_41583_);
        }
        steve.setInventory(inventory);
    }
    
    /**
     * 检查主手或副手是否持有物品
     */
    public static boolean hasTool(SteveEntity steve) {
        // True when either the MAINHAND or OFFHAND result of m_6844_ fails m_41619_. What is held
        // is not checked.
        return !steve.m_6844_(EquipmentSlot.MAINHAND).m_41619_() || 
               !steve.m_6844_(EquipmentSlot.OFFHAND).m_41619_();
    }
    
    /**
     * 检查是否拥有种子
     */
    public static boolean hasSeeds(SteveEntity steve) {
        // Each hasItem call is a separate full pass over a fresh copy of the inventory, so this
        // can take up to four passes.
        return hasItem(steve, Items.f_42404_) || 
               hasItem(steve, Items.f_42619_) ||
               hasItem(steve, Items.f_42620_) ||
               hasItem(steve, Items.f_42733_);
    }
    
    /**
     * 获取种子总数
     */
    public static int getSeedsCount(SteveEntity steve) {
        // Adds four separate getCount totals, which is four passes over the inventory.
        return getCount(steve, Items.f_42404_) +
               getCount(steve, Items.f_42619_) +
               getCount(steve, Items.f_42620_) +
               getCount(steve, Items.f_42733_);
    }
    
    /**
     * 获取 Steve 的完整背包快照
     */
    public static List<ItemStack> getInventoryCopy(SteveEntity steve) {
        // Adding or removing entries on the returned list does not affect the entity until the
        // list is passed to setInventory. The elements are the same ItemStack objects that
        // getInventory returned.
        return new ArrayList<>(steve.getInventory());
    }
    
    /**
     * 直接设置 Steve 的背包内容（使用列表的副本）
     */
    public static void setInventorySafe(SteveEntity steve, List<ItemStack> inventory) {
        // Wrapping the argument in a new ArrayList means later changes to the caller's list do not
        // alter the list handed to setInventory.
        steve.setInventory(new ArrayList<>(inventory));
    }
}
