/*
 * Holds the mod's blocks in one deferred register under the mod id: seven blocks with their own
 * classes and a plain example block. Each entry becomes a real block only after TallaRen's
 * constructor registers BLOCKS on the mod bus and the registry event fires.
 */
package com.TallaRen.block;

import com.TallaRen.TallaRen;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlock {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, TallaRen.MODID);

    /**
     * Each string is a registry path under the mod id. The constructor reference runs only when
     * the registry event fires, and get() works only after that.
     */
    public static final RegistryObject<Block> HOME_BLOCK = BLOCKS.register("home_block", Homeblock::new);
    public static final RegistryObject<Block> FARM_BLOCK = BLOCKS.register("farm_block", Farmblock::new);
    public static final RegistryObject<Block> MERCHANT_BLOCK = BLOCKS.register("merchant_block", Merchantblock::new);
    public static final RegistryObject<Block> TOWN_BLOCK = BLOCKS.register("town_block", Townblock::new);
    public static final RegistryObject<Block> WORKSHOP_BLOCK = BLOCKS.register("workshop_block", Workshopblock::new);
    public static final RegistryObject<Block> RESOURCE_BLOCK = BLOCKS.register("resource_block", Resourceblock::new);
    public static final RegistryObject<Block> BANK_BLOCK = BLOCKS.register("bank_block", Bankblock::new);

    /**
     * A plain block with no block entity, no click handling and no ticker.
     */
    public static final RegistryObject<Block> EXAMPLE_BLOCK = BLOCKS.register("example_block", () -> new Block(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_)));

}
