// Stand-in for Minecraft 1.20.1's Registries: only the members TallaRen uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;

public final class Registries {
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = // CREATIVE_MODE_TAB
            ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));

    private Registries() {
    }
}
