package com.TallaRen.entity;

import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds the mod's entity types under the "tallaren" namespace; ENTITIES must be attached to the
 * mod event bus before registration runs, or STEVE never resolves.
 */
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tallaren");

    /**
     * The supplier is evaluated lazily at registration time, so STEVE.get() fails if called before
     * that.
     */
    public static final RegistryObject<EntityType<SteveEntity>> STEVE =
            ENTITIES.register("steve",
                    () -> EntityType.Builder.<SteveEntity>m_20704_(SteveEntity::new, MobCategory.CREATURE)
                            .m_20699_(0.6f, 1.8f)
                            .m_20712_(new ResourceLocation("tallaren:steve").toString())
            );
}
