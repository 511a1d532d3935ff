/*
 * Fixed four-entry lookups that link crop type strings, namespaced item and seed names, seed
 * blocks and seed items. Crop type strings are matched by substring in a fixed order, while seed
 * names are matched exactly and items and blocks by identity.
 */
package com.TallaRen.utils;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class CropUtils {
    /**
     * Uses substring checks, so any crop type containing one of the four words counts, and a null
     * argument throws from contains.
     */
    public static boolean isSupportedCrop(String cropType) {
        return cropType.contains("wheat")
                || cropType.contains("carrot")
                || cropType.contains("potato")
                || cropType.contains("beetroot");
    }

    /**
     * Unrecognised crop types fall back to the first entry instead of returning null.
     */
    public static String getItemNameFromCropType(String cropType) {
        if (cropType.contains("wheat")) return "minecraft:wheat";
        if (cropType.contains("carrot")) return "minecraft:carrot";
        if (cropType.contains("potato")) return "minecraft:potato";
        if (cropType.contains("beetroot")) return "minecraft:beetroot";
        return "minecraft:wheat";
    }

    /**
     * For the carrot and potato entries, the seed name is the same as the item name from
     * getItemNameFromCropType.
     */
    public static String getSeedName(String cropType) {
        if (cropType.contains("wheat")) return "minecraft:wheat_seeds";
        if (cropType.contains("carrot")) return "minecraft:carrot";
        if (cropType.contains("potato")) return "minecraft:potato";
        if (cropType.contains("beetroot")) return "minecraft:beetroot_seeds";
        return "minecraft:wheat_seeds";
    }

    /**
     * Needs an exact match with one of the names that getSeedName returns, and returns null for
     * anything else, including the fallback-free cases.
     */
    public static Block getSeedBlockFromSeedName(String seedName) {
        if (seedName.equals("minecraft:wheat_seeds")) return Blocks.f_50092_;
        if (seedName.equals("minecraft:carrot")) return Blocks.f_50249_;
        if (seedName.equals("minecraft:potato")) return Blocks.f_50250_;
        if (seedName.equals("minecraft:beetroot_seeds")) return Blocks.f_50444_;
        return null;
    }

    public static Block getSeedBlock(String cropType) {
        if (cropType.contains("wheat")) return Blocks.f_50092_;
        if (cropType.contains("carrot")) return Blocks.f_50249_;
        if (cropType.contains("potato")) return Blocks.f_50250_;
        if (cropType.contains("beetroot")) return Blocks.f_50444_;
        return null;
    }

    /**
     * Compares by identity against four fixed item fields; the mapping is the inverse of
     * getSeedItemFromBlock, and any other item returns null.
     */
    public static Block getSeedBlockFromItem(Item item) {
        if (item == Items.f_42404_) return Blocks.f_50092_;
        if (item == Items.f_42619_) return Blocks.f_50249_;
        if (item == Items.f_42620_) return Blocks.f_50250_;
        if (item == Items.f_42733_) return Blocks.f_50444_;
        return null;
    }

    public static Item getSeedItemFromBlock(Block block) {
        if (block == Blocks.f_50092_) return Items.f_42404_;
        if (block == Blocks.f_50249_) return Items.f_42619_;
        if (block == Blocks.f_50250_) return Items.f_42620_;
        if (block == Blocks.f_50444_) return Items.f_42733_;
        return null;
    }
}
