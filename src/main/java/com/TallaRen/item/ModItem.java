/*
 * Declares every item of the "tallaren" namespace in one DeferredRegister. Each entry's supplier
 * runs only when the registry fires, so block items can call ModBlock's entries at that point
 * instead of during class loading. The ids given here must match the model, lang and recipe files.
 */
package com.TallaRen.item;

import com.TallaRen.block.ModBlock;
import com.TallaRen.entity.ModEntities;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every item in this mod is registered here under the "tallaren" namespace; the ids here must
 * match the model, lang and recipe files.
 */
public class ModItem {
	/**
	 * Entries take effect only once this register is attached to the mod event bus. Until the
	 * registry fires, calling get on any field below has no value to return.
	 */
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tallaren");

	public static final RegistryObject<Item> MEAL = ITEMS.register("meal", () -> new Meal());
	/**
	 * A plain food item whose FoodProperties are built inside the supplier, so they are created at
	 * registration time.
	 */
	public static final RegistryObject<Item> EXAMPLE_ITEM = ITEMS.register("example_item", () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
			.m_38765_().m_38760_(1).m_38758_(2f).m_38767_())));
	/**
	 * The cast and the block lookup happen inside the supplier. This relies on blocks being
	 * registered before items, so the block already exists when the item is created.
	 */
	public static final RegistryObject<Item> HOME_BLOCK_ITEM = ITEMS.register("home_block", () -> new BlockItem((Block) ModBlock.HOME_BLOCK.get(), new Item.Properties()));
	public static final RegistryObject<Item> FARM_BLOCK_ITEM = ITEMS.register("farm_block", () -> new BlockItem((Block) ModBlock.FARM_BLOCK.get(), new Item.Properties()));
	public static final RegistryObject<Item> MERCHANT_BLOCK_ITEM = ITEMS.register("merchant_block", () -> new BlockItem((Block) ModBlock.MERCHANT_BLOCK.get(), new Item.Properties()));
	public static final RegistryObject<Item> TOWN_BLOCK_ITEM = ITEMS.register("town_block", () -> new BlockItem((Block) ModBlock.TOWN_BLOCK.get(), new Item.Properties()));
	public static final RegistryObject<Item> WORKSHOP_BLOCK_ITEM = ITEMS.register("workshop_block", () -> new BlockItem((Block) ModBlock.WORKSHOP_BLOCK.get(), new Item.Properties()));
	public static final RegistryObject<Item> RESOURCE_BLOCK_ITEM = ITEMS.register("resource_block", () -> new BlockItem((Block) ModBlock.RESOURCE_BLOCK.get(), new Item.Properties()));
	/**
	 * The bank block gets an item here, but BlockWand has no type string for it.
	 */
	public static final RegistryObject<Item> BANK_BLOCK_ITEM = ITEMS.register("bank_block", () -> new BlockItem((Block) ModBlock.BANK_BLOCK.get(), new Item.Properties()));
	public static final RegistryObject<Item> EXAMPLE_BLOCK_ITEM = ITEMS.register("example_block", () -> new BlockItem((Block) ModBlock.EXAMPLE_BLOCK.get(), new Item.Properties()));
	/**
	 * Receives the entity's RegistryObject instead of its value, so the entity type is resolved
	 * later. The two ints are the egg's colours.
	 */
	public static final RegistryObject<Item> STEVE_SPAWN_EGG = ITEMS.register("steve_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.STEVE, 9136454, 4996911, new Item.Properties()));
	/**
	 * Both wands get a maximum durability of 64, which BlockWand spends one point per action and
	 * shows in its tooltip.
	 */
	public static final RegistryObject<Item> STEVE_WAND = ITEMS.register("steve_wand", () -> new SteveWand(new Item.Properties().m_41503_(64)));
	public static final RegistryObject<Item> BLOCK_WAND = ITEMS.register("block_wand", () -> new BlockWand(new Item.Properties().m_41503_(64)));
	/**
	 * The two book items set their own properties in their constructors.
	 */
	public static final RegistryObject<Item> STEVE_INFO_BOOK = ITEMS.register("steve_info_book", () -> new SteveInfoBook());
	public static final RegistryObject<Item> TUTORIAL_BOOK = ITEMS.register("tutorial_book", () -> new TutorialBook());

}
