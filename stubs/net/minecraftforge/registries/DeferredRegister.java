// Stand-in for Forge 47's DeferredRegister: only the members TallaRen uses.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries named now and made later: ModLoader calls fill(), which runs each supplier in order and registers its value. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean filled;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        // Only keys of the six registries ForgeRegistries.all lists are found, and any other key
        // throws, whereas Forge accepts any registry key.
        return new DeferredRegister<>(ForgeRegistries.byKey(key), modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (filled) throw new IllegalStateException("too late to add entries: this register has already been filled");
        ResourceLocation id = new ResourceLocation(modid, name);
        for (RegistryObject<? extends T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + name);
        }
        RegistryObject<I> object = new RegistryObject<>(id);
        entries.put(object, supplier);
        return object;
    }

    /**
     * Forge listens for the register event on the bus; this cast works only with the host's
     * EventBus and throws ClassCastException for any other bus.
     */
    public void register(IEventBus bus) {
        ((EventBus) bus).addRegister(this);
    }

    public Collection<RegistryObject<T>> getEntries() {
        List<RegistryObject<T>> list = new ArrayList<>();
        for (RegistryObject<? extends T> object : entries.keySet()) {
            @SuppressWarnings("unchecked")
            RegistryObject<T> cast = (RegistryObject<T>) object;
            list.add(cast);
        }
        return Collections.unmodifiableList(list);
    }

    /** Host: the registry this register fills. */
    public IForgeRegistry<T> getRegistry() {
        return registry;
    }

    /** Host: makes and registers every entry, in the order they were named. */
    @SuppressWarnings("unchecked")
    public void fill() {
        if (filled) return;
        filled = true;
        for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            T value = entry.getValue().get();
            registry.register(entry.getKey().getId(), value);
            ((RegistryObject<T>) entry.getKey()).set(value);
        }
    }
}
