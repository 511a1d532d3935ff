// Stand-in for Minecraft 1.20.1's BuiltInRegistries: only the members TallaRen uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** The vanilla views over the same id maps Forge keeps. */
public final class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = (ForgeRegistry<Item>) ForgeRegistries.ITEMS; // ITEM

    private BuiltInRegistries() {
    }
}
