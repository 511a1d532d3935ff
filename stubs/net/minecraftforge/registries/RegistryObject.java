// Stand-in for Forge 47's RegistryObject: only the members TallaRen uses.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public T get() {
        // Forge throws NullPointerException here rather than IllegalStateException.
        if (value == null) throw new IllegalStateException("nothing is registered yet under " + id);
        return value;
    }

    public ResourceLocation getId() {
        return id;
    }

    void set(T value) {
        this.value = value;
    }
}
