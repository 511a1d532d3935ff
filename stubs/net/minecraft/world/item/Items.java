// Stand-in for Minecraft 1.20.1's Items: only the members TallaRen uses.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items TallaRen names, each registered under its minecraft: id. */
public class Items {
    /**
     * Minecraft's air item is tied to the air block. Here it is a plain Item, not a BlockItem.
     */
    public static final Item f_41852_ = register("air", new Item(new Item.Properties())); // AIR
    public static final Item f_42404_ = register("wheat_seeds", new ItemNameBlockItem(Blocks.f_50092_, new Item.Properties())); // WHEAT_SEEDS
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties())); // WHEAT
    public static final Item f_42406_ = food("bread", 5, 0.6F); // BREAD
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties())); // EMERALD
    public static final Item f_42619_ = cropFood("carrot", Blocks.f_50249_, 3, 0.6F); // CARROT
    public static final Item f_42620_ = cropFood("potato", Blocks.f_50250_, 1, 0.3F); // POTATO
    public static final Item f_42732_ = food("beetroot", 1, 0.6F); // BEETROOT
    public static final Item f_42733_ = register("beetroot_seeds", new ItemNameBlockItem(Blocks.f_50444_, new Item.Properties())); // BEETROOT_SEEDS
    // Host: further vanilla entries the mod's config and food logic can name by id.
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties()));
    public static final Item APPLE = food("apple", 4, 0.3F);

    private static Item register(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item);
        return item;
    }

    private static FoodProperties.Builder foodProperties(int nutrition, float saturation) {
        return new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation);
    }

    private static Item food(String id, int nutrition, float saturation) {
        return register(id, new Item(new Item.Properties().m_41489_(foodProperties(nutrition, saturation).m_38767_())));
    }

    private static Item cropFood(String id, Block crop, int nutrition, float saturation) {
        return register(id, new ItemNameBlockItem(crop, new Item.Properties().m_41489_(foodProperties(nutrition, saturation).m_38767_())));
    }
}
