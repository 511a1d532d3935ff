/*
 * Outlines the area of a farm block: the preview range while it is being set, otherwise the saved
 * range, and nothing when neither applies.
 */
package com.TallaRen.client.render;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class FarmblockRenderer implements BlockEntityRenderer<FarmblockEntity> {

    public FarmblockRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(FarmblockEntity be, float partialTick,
                       PoseStack pose, MultiBufferSource buffer,
                       int packedLight, int packedOverlay) {

        int rx, ry, rz;
        if (be.isPreviewing()) {
            rx = be.getPreviewRangeX(); ry = be.getPreviewRangeY(); rz = be.getPreviewRangeZ();
        } else if (be.isAreaSelected()) {
            rx = be.getRealRangeX(); ry = be.getRealRangeY(); rz = be.getRealRangeZ();
        } else { return; }

        // Any axis at zero or below leaves nothing to draw, so the method returns before touching
        // the pose stack.
        if (rx <= 0 || ry <= 0 || rz <= 0) return;

        pose.m_85836_();
        // The half-unit shift puts the origin at the block's middle, so with rx 2 the box spans 2
        // blocks either side of it, 4 in all.
        pose.m_85837_(0.5, 0.5, 0.5);

        AABB box = new AABB(-rx, -ry, -rz, rx, ry, rz);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110504_());
        // Green (0, 1, 0) once an area is selected, yellow (1, 1, 0) otherwise; g comes out 1.0 in
        // both cases.
        float r = be.isAreaSelected() ? 0.0F : 1.0F, g = be.isAreaSelected() ? 1.0F : 1.0F, b = 0.0F, a = 1.0F;

        renderBox(pose, vc, box, r, g, b, a);

        pose.m_85849_();
    }

    /**
     * Thin wrapper so the box and colour reach LevelRenderer.m_109646_ through one place.
     */
    private void renderBox(PoseStack pose, VertexConsumer vc, AABB box, float r, float g, float b, float a) {
        LevelRenderer.m_109646_(pose, vc, box, r, g, b, a);
    }
}
