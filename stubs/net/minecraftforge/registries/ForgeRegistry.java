// Stand-in for Forge 47's ForgeRegistry: only the members TallaRen uses.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Ids to values and back, in registration order; also the vanilla Registry view of the same entries. */
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private final ResourceKey<Registry<V>> registryKey;
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public ForgeRegistry(ResourceKey<Registry<V>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<Registry<V>> getRegistryKey() {
        return registryKey;
    }

    @Override
    public synchronized void register(ResourceLocation key, V value) {
        // Forge rejects a duplicate id or value with IllegalArgumentException, not
        // IllegalStateException as here.
        if (byKey.containsKey(key)) throw new IllegalStateException("Duplicate id " + key + " in registry " + registryKey.m_135782_());
        if (keys.containsKey(value)) throw new IllegalStateException("Value registered twice in " + registryKey.m_135782_() + ": " + key + " and " + keys.get(value));
        byKey.put(key, value);
        keys.put(value, key);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation key) {
        // An unknown id gives null here, whereas Forge's defaulted registries, such as blocks and
        // items, give their default entry.
        return byKey.get(key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byKey.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    @Nullable
    public ResourceLocation m_7981_(V value) { // getKey
        return getKey(value);
    }

    @Override
    @Nullable
    public V m_7745_(@Nullable ResourceLocation key) { // get
        return key == null ? null : getValue(key);
    }
}
