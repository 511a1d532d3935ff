// Stand-in for Forge 47's EntityRenderersEvent: only the members TallaRen uses.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    /** Posted on the mod bus so mods name the renderer of each of their entity types. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            PROVIDERS.put(type, provider);
        }

        /** Host: builds each registered renderer once, as the game does when it loads resources. */
        public static Map<EntityType<?>, EntityRenderer<?>> createAll() {
            EntityRendererProvider.Context context = new EntityRendererProvider.Context();
            Map<EntityType<?>, EntityRenderer<?>> renderers = new LinkedHashMap<>();
            PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
            return renderers;
        }
    }
}
