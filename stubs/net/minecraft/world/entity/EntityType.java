// Stand-in for Minecraft 1.20.1's EntityType: only the members TallaRen uses.
package net.minecraft.world.entity;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A kind of entity: how to make one, its category and its size. */
public class EntityType<T extends Entity> {
    /** Players are made by the host, not through the type. */
    public static final EntityType<Player> PLAYER = vanilla("player", new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F));
    public static final EntityType<ItemEntity> ITEM = vanilla("item", new EntityType<>(ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F));

    @Nullable
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    @Nullable
    private String descriptionId;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityType<T> type) {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** Host: a new entity of this type in the level (not yet added to it), or null for players. */
    @Nullable
    public T create(Level level) {
        // The game also gives null when the type's features are not enabled in the level.
        return factory == null ? null : factory.create(this, level);
    }

    /** Host: the entity saved in tag (with its "id"), loaded into a new entity of that type. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        Entity entity = type == null ? null : type.create(level);
        if (entity == null) return Optional.empty();
        entity.load(tag);
        return Optional.of(entity);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** "entity.<namespace>.<path>" from the registry key. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(this);
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }

    public Component getDescription() {
        return Component.m_237115_(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { // of
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) { // sized
            this.width = width;
            this.height = height;
            return this;
        }

        /** The id string only names the type for data fixing in the game; the registry key is what counts here. */
        public EntityType<T> m_20712_(String id) { // build
            return new EntityType<>(factory, category, width, height);
        }
    }
}
