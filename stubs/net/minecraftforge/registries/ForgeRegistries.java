// Stand-in for Forge 47's ForgeRegistries: only the members TallaRen uses.
package net.minecraftforge.registries;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = create("block");
    public static final IForgeRegistry<Item> ITEMS = create("item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = create("block_entity_type");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = create("menu");
    /** Host: creative tabs (vanilla keeps them in a built-in registry, Registries.CREATIVE_MODE_TAB). */
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = new ForgeRegistry<>(Registries.f_279569_);

    private static <V> ForgeRegistry<V> create(String name) {
        return new ForgeRegistry<>(ResourceKey.m_135788_(new ResourceLocation("minecraft", name)));
    }

    /** Host: every registry above, in the order ModLoader fills deferred registers. */
    public static List<IForgeRegistry<?>> all() {
        return List.of(BLOCKS, ITEMS, ENTITY_TYPES, BLOCK_ENTITY_TYPES, MENU_TYPES, CREATIVE_MODE_TABS);
    }

    /** Host: the registry whose key is the given registry key. */
    @SuppressWarnings("unchecked")
    public static <V> IForgeRegistry<V> byKey(ResourceKey<? extends Registry<V>> key) {
        for (IForgeRegistry<?> registry : all()) {
            if (((ForgeRegistry<?>) registry).getRegistryKey().m_135782_().equals(key.m_135782_())) return (IForgeRegistry<V>) registry;
        }
        // Only these six keys resolve here; Forge's DeferredRegister accepts any registry key.
        throw new IllegalArgumentException("No registry for key " + key);
    }
}
