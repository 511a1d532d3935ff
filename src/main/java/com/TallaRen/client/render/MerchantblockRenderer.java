/*
 * Outlines the area a merchant block covers, switching between the preview ranges and the saved
 * ranges held by its block entity.
 */
package com.TallaRen.client.render;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class MerchantblockRenderer implements BlockEntityRenderer<MerchantblockEntity> {

    public MerchantblockRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(MerchantblockEntity be, float partialTick,
                       PoseStack pose, MultiBufferSource buffer,
                       int packedLight, int packedOverlay) {

        int rx, ry, rz;
        // Neither previewing nor selected means there is no area yet, so the method ends without
        // drawing.
        if (be.isPreviewing()) {
            rx = be.getPreviewRangeX(); ry = be.getPreviewRangeY(); rz = be.getPreviewRangeZ();
        } else if (be.isAreaSelected()) {
            rx = be.getRealRangeX(); ry = be.getRealRangeY(); rz = be.getRealRangeZ();
        } else {
            return;
        }

        // All three ranges must be at least 1; zero or negative on any axis returns early.
        if (rx <= 0 || ry <= 0 || rz <= 0) return;

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);

        // The box spans twice each range: rx 5, ry 2, rz 5 give 10 by 4 by 10 blocks around the
        // block centre.
        AABB box = new AABB(-rx, -ry, -rz, rx, ry, rz);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110504_());
        // Colour depends only on isAreaSelected: green for a chosen area, yellow when none is
        // chosen, and a preview taken while an area is selected also draws green.
        float r = be.isAreaSelected() ? 0.0F : 1.0F, g = be.isAreaSelected() ? 1.0F : 1.0F, b = be.isAreaSelected() ? 0.0F : 0.0F, a = 1.0F;

        renderBox(pose, vc, box, r, g, b, a);

        pose.m_85849_();
    }

    private void renderBox(PoseStack pose, VertexConsumer vc, AABB box,
                           float r, float g, float b, float a) {
        LevelRenderer.m_109646_(pose, vc, box, r, g, b, a);
    }
}
