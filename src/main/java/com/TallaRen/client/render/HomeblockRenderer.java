/*
 * Shows a home block's range as an outline box centred on the block, taking the sizes from the
 * block entity on each call.
 */
package com.TallaRen.client.render;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class HomeblockRenderer implements BlockEntityRenderer<HomeblockEntity> {

    public HomeblockRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(HomeblockEntity be, float partialTick,
                       PoseStack pose, MultiBufferSource buffer,
                       int packedLight, int packedOverlay) {

        int rx, ry, rz;
        // The preview branch is checked first, so an active preview hides the saved area even when
        // one exists.
        if (be.isPreviewing()) {
            rx = be.getPreviewRangeX();
            ry = be.getPreviewRangeY();
            rz = be.getPreviewRangeZ();
        } else if (be.isAreaSelected()) {
            rx = be.getRealRangeX();
            ry = be.getRealRangeY();
            rz = be.getRealRangeZ();
        } else {
            return;
        }

        // Example: preview ranges 4, 0, 4 draw nothing, because the Y size fails this test.
        if (rx <= 0 || ry <= 0 || rz <= 0) return;

        pose.m_85836_();
        // Shifts to the block's middle so the symmetric box below is centred on it rather than on
        // its corner.
        pose.m_85837_(0.5, 0.5, 0.5);

        AABB box = new AABB(-rx, -ry, -rz, rx, ry, rz);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110504_());
        // Selected areas draw green (0, 1, 0), anything else yellow (1, 1, 0); g and b take the
        // same value on both sides of their tests.
        float r = be.isAreaSelected() ? 0.0F : 1.0F, g = be.isAreaSelected() ? 1.0F : 1.0F, b = be.isAreaSelected() ? 0.0F : 0.0F, a = 1.0F;

        renderBox(pose, vc, box, r, g, b, a);
        pose.m_85849_();
    }

    private void renderBox(PoseStack pose, VertexConsumer vc, AABB box, float r, float g, float b, float a) {
        LevelRenderer.m_109646_(pose, vc, box, r, g, b, a);
    }
}
