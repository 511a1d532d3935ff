// Stand-in for Minecraft 1.20.1's EntityRenderer: only the members TallaRen uses.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    private final Font font;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.font = context.getFont();
    }

    /**
     * The game's version draws the entity's name tag when one should show.
     */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) { // render: draws nothing
    }

    public abstract ResourceLocation m_5478_(T entity); // getTextureLocation

    public Font m_114481_() { // getFont
        return font;
    }
}
