// Stand-in for Minecraft 1.20.1's Registry: only the members TallaRen uses.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    @Nullable
    ResourceLocation m_7981_(T value); // getKey

    @Nullable
    T m_7745_(@Nullable ResourceLocation id); // get
}
