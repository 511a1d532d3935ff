/*
 * Converts an ItemStack to a string key and back. A key is the item's registry name from
 * ForgeRegistries.ITEMS, optionally followed by '#' and the text form of its CompoundTag. keyOf
 * builds keys; itemId and tagText split a key at its first '#'. stackFromKey looks up the item,
 * parses the tag text with TagParser and applies it. matches compares a live stack against that
 * rebuilt stack with ItemStack.m_150942_.
 */
package com.TallaRen.utils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStackKey {
    /**
     * Keys are split at the first occurrence only, so anything after it, including more '#'
     * characters, is treated as tag text.
     */
    private static final String TAG_SEPARATOR = "#";

    private ItemStackKey() {
    }

    public static String keyOf(ItemStack stack) {
        // Null stacks, m_41619_ stacks and items with no registry key all produce an empty string.
        // MerchantFinder treats a blank key as having no item to price.
        if (stack == null || stack.m_41619_()) {
            return "";
        }

        ResourceLocation itemKey = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemKey == null) {
            return "";
        }

        CompoundTag tag = stack.m_41783_();
        // A null tag, or one for which m_128456_ holds, gives only the registry name, so such a
        // stack shares its key with a stack that has no tag.
        if (tag == null || tag.m_128456_()) {
            return itemKey.toString();
        }

        return itemKey + TAG_SEPARATOR + tag;
    }

    public static Item itemFromKey(String key) {
        // A null key reaches m_135820_ as an empty string. A null result from that lookup, or from
        // the registry, becomes Items.f_41852_.
        ResourceLocation itemKey = ResourceLocation.m_135820_(itemId(key));
        if (itemKey == null) {
            return Items.f_41852_;
        }

        Item item = ForgeRegistries.ITEMS.getValue(itemKey);
        return item == null ? Items.f_41852_ : item;
    }

    public static ItemStack stackFromKey(String key) {
        Item item = itemFromKey(key);
        // Items.f_41852_ marks a failed lookup and is turned into ItemStack.f_41583_.
        if (item == Items.f_41852_) {
            return ItemStack.f_41583_;
        }

        ItemStack stack = new ItemStack(item);
        String tagText = tagText(key);
        if (!tagText.isEmpty()) {
            try {
                // Any exception while parsing or applying the tag text returns f_41583_, rather
                // than returning the stack without its tag.
                stack.m_41751_(TagParser.m_129359_(tagText));
            } catch (Exception ignored) {
                return ItemStack.f_41583_;
            }
        }
        return stack;
    }

    public static String itemId(String key) {
        if (key == null) {
            return "";
        }
        int separator = key.indexOf(TAG_SEPARATOR);
        // For example, "a:b#{x:1}" yields "a:b", and a key with no '#' is returned whole.
        return separator >= 0 ? key.substring(0, separator) : key;
    }

    public static boolean hasTag(String key) {
        return key != null && key.contains(TAG_SEPARATOR);
    }

    public static boolean matches(ItemStack stack, String key) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        // The key is rebuilt into a stack on every call, which means a registry lookup and
        // possibly a tag parse each time. An unknown or unparseable key makes the comparison run
        // against f_41583_.
        return ItemStack.m_150942_(stack, stackFromKey(key));
    }

    private static String tagText(String key) {
        if (key == null) {
            return "";
        }
        int separator = key.indexOf(TAG_SEPARATOR);
        // A '#' in the last position leaves no tag text, so stackFromKey treats "a:b#" the same as
        // "a:b".
        return separator >= 0 && separator + 1 < key.length() ? key.substring(separator + 1) : "";
    }
}
