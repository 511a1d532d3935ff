/*
 * Resolves the resource block an entity works at and lists the items that block can produce,
 * looking items up from their string ids through ItemStackKey.
 */
package com.TallaRen.entity.ai.resource;

import com.TallaRen.block.entity.resourceblock.ResourceProductionRule;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.ItemStackKey;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.item.Item;

public final class ResourcePointHelper {
    private ResourcePointHelper() {
    }

    public static ResourceblockEntity getResourceBlock(SteveEntity steve) {
        int[] workPos = steve.getWorkPos();
        // The work position must be a three-element x, y, z array, and a y of -1 counts as unset;
        // a failed check or a null m_9236_() yields null.
        if (workPos == null || workPos.length != 3 || workPos[1] == -1 || steve.m_9236_() == null) return null;
        var be = steve.m_9236_().m_7702_(new net.minecraft.core.BlockPos(workPos[0], workPos[1], workPos[2]));
        return be instanceof ResourceblockEntity resource ? resource : null;
    }

    public static Set<Item> outputItems(ResourceblockEntity resource) {
        Set<Item> items = new LinkedHashSet<>();
        if (resource == null) return items;
        // Rules are read in getRulesSorted order; the LinkedHashSet keeps that first-seen order
        // and holds one entry when several rules yield the same item.
        for (ResourceProductionRule rule : resource.getRulesSorted()) {
            Item item = itemFromId(rule.getItemId());
            if (item != null) items.add(item);
        }
        return items;
    }

    public static Item itemFromId(String itemId) {
        Item item = ItemStackKey.itemFromKey(itemId);
        // Null and Items.f_41852_ both become null, so callers need only one check.
        return item == null || item == net.minecraft.world.item.Items.f_41852_ ? null : item;
    }
}
