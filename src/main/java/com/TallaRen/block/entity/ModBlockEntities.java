/*
 * Declares the block entity types for the mod's seven blocks. Each one is a deferred registration
 * whose supplier builds the type from a constructor reference and a single block taken from
 * ModBlock. Because the suppliers call ModBlock's get() only when they run, each referenced
 * block's RegistryObject must already be filled by then. The resulting RegistryObject fields are
 * read back by the entity classes; for example, BankblockEntity's constructor passes
 * BANKBLOCK_ENTITY.get() to its superclass.
 */
package com.TallaRen.block.entity;

import com.TallaRen.block.ModBlock;
import com.TallaRen.block.entity.bankblock.BankblockEntity;
import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {

    /**
     * Every block entity type in this mod is queued here under the "tallaren" namespace;
     * nothing is created until this register is attached to the mod event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "tallaren");

    /**
     * Each entry pairs a registry name with one constructor reference and exactly one block. A
     * block entity of this type is only valid on that listed block, so pairing a name with the
     * wrong ModBlock entry attaches the entity to the wrong block.
     */
    public static final RegistryObject<BlockEntityType<HomeblockEntity>> HOMEBLOCK_ENTITY =
            BLOCK_ENTITIES.register("homeblock_entity",
                    () -> BlockEntityType.Builder.m_155273_(HomeblockEntity::new,
                            new Block[]{(Block) ModBlock.HOME_BLOCK.get()}).m_58966_(null));

    /**
     * Same pattern as HOMEBLOCK_ENTITY, tied only to FARM_BLOCK.
     */
    public static final RegistryObject<BlockEntityType<FarmblockEntity>> FARMBLOCK_ENTITY =
            BLOCK_ENTITIES.register("farmblock_entity",
                    () -> BlockEntityType.Builder.m_155273_(FarmblockEntity::new,
                            new Block[]{(Block) ModBlock.FARM_BLOCK.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<MerchantblockEntity>> MERCHANTBLOCK_ENTITY =
            BLOCK_ENTITIES.register("merchantblock_entity",
                    () -> BlockEntityType.Builder.m_155273_(MerchantblockEntity::new,
                            new Block[]{(Block) ModBlock.MERCHANT_BLOCK.get()}).m_58966_(null));

    /**
     * Same pattern, tied only to TOWN_BLOCK.
     */
    public static final RegistryObject<BlockEntityType<TownblockEntity>> TOWNBLOCK_ENTITY =
            BLOCK_ENTITIES.register("townblock_entity",
                    () -> BlockEntityType.Builder.m_155273_(TownblockEntity::new,
                            new Block[]{(Block) ModBlock.TOWN_BLOCK.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<WorkshopblockEntity>> WORKSHOPBLOCK_ENTITY =
            BLOCK_ENTITIES.register("workshopblock_entity",
                    () -> BlockEntityType.Builder.m_155273_(WorkshopblockEntity::new,
                            new Block[]{(Block) ModBlock.WORKSHOP_BLOCK.get()}).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ResourceblockEntity>> RESOURCEBLOCK_ENTITY =
            BLOCK_ENTITIES.register("resourceblock_entity",
                    () -> BlockEntityType.Builder.m_155273_(ResourceblockEntity::new,
                            new Block[]{(Block) ModBlock.RESOURCE_BLOCK.get()}).m_58966_(null));

    /**
     * Same pattern. BankblockEntity's constructor reads this field, so it must be registered
     * before any bank block entity is created.
     */
    public static final RegistryObject<BlockEntityType<BankblockEntity>> BANKBLOCK_ENTITY =
            BLOCK_ENTITIES.register("bankblock_entity",
                    () -> BlockEntityType.Builder.m_155273_(BankblockEntity::new,
                            new Block[]{(Block) ModBlock.BANK_BLOCK.get()}).m_58966_(null));
}
