/*
 * Draws the resource block's area as an outline: preview sizes take priority, the saved area is
 * the fallback, and no outline appears otherwise.
 */
package com.TallaRen.client.render;

import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class ResourceblockRenderer implements BlockEntityRenderer<ResourceblockEntity> {

    public ResourceblockRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(ResourceblockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {

        int rx, ry, rz;
        if (be.isPreviewing()) {
            rx = be.getPreviewRangeX(); ry = be.getPreviewRangeY(); rz = be.getPreviewRangeZ();
        } else if (be.isAreaSelected()) {
            rx = be.getRealRangeX(); ry = be.getRealRangeY(); rz = be.getRealRangeZ();
        } else {
            return;
        }

        // Guards against an empty or inverted box; any range at zero or below means nothing is
        // drawn.
        if (rx <= 0 || ry <= 0 || rz <= 0) return;

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);

        // Each range is a distance from the block centre, so rx 3 yields an outline 6 blocks
        // across on X.
        AABB box = new AABB(-rx, -ry, -rz, rx, ry, rz);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110504_());
        // Selected areas are light blue (0.2, 0.8, 1); otherwise r and g are 1, and with b fixed
        // at 1 the outline is white.
        float r = be.isAreaSelected() ? 0.2f : 1.0f;
        float g = be.isAreaSelected() ? 0.8f : 1.0f;
        float b = 1.0f;

        LevelRenderer.m_109646_(pose, vc, box, r, g, b, 1.0f);

        pose.m_85849_();
    }
}
