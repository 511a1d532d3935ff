/*
 * Finds the workshop block an entity is assigned to and collects the distinct items its recipes
 * consume and produce. getWorkshopBlock reads the entity's three-int work position, treats a
 * missing array, a wrong length or a y of -1 as unassigned, and returns the block entity there
 * only if it is a WorkshopblockEntity. The two set builders walk recipes in getRecipesSorted order
 * into a LinkedHashSet, so first-seen order is kept and repeats collapse, and ids that itemFromId
 * cannot resolve are dropped.
 */
package com.TallaRen.entity.ai.workshop;

import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ItemStackKey;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class WorkshopRecipeHelper {
    private WorkshopRecipeHelper() {}

    public static WorkshopblockEntity getWorkshopBlock(SteveEntity steve) {
        int[] workPos = steve.getWorkPos();
        if (workPos == null || workPos.length != 3 || workPos[1] == -1) {
            return null;
        }

        BlockPos pos = new BlockPos(workPos[0], workPos[1], workPos[2]);
        BlockEntity be = steve.m_9236_().m_7702_(pos);
        return be instanceof WorkshopblockEntity workshop ? workshop : null;
    }

    public static Item itemFromId(String itemId) {
        Item item = ItemStackKey.itemFromKey(itemId);
        // The lookup's Items.f_41852_ result is turned into null, so callers need to test only one
        // case for an unknown id.
        return item == Items.f_41852_ ? null : item;
    }

    public static Set<Item> ingredientItems(WorkshopblockEntity workshop) {
        Set<Item> items = new LinkedHashSet<Item>();
        // A null workshop gives an empty, mutable set rather than null, so callers can iterate
        // without a check.
        if (workshop == null) {
            return items;
        }

        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            for (String itemId : recipe.getIngredients().keySet()) {
                Item item = itemFromId(itemId);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public static Set<Item> outputItems(WorkshopblockEntity workshop) {
        Set<Item> items = new LinkedHashSet<Item>();
        if (workshop == null) {
            return items;
        }

        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            Item item = itemFromId(recipe.getOutput());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
