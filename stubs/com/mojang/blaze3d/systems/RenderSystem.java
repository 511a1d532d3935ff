// Stand-in for Minecraft 1.20.1's RenderSystem: only the members TallaRen uses.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/** Render state only: nothing is drawn, so setting it does nothing. */
public class RenderSystem {
    public static void setShaderColor(float r, float g, float b, float a) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
