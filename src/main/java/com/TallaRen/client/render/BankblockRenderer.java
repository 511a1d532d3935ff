/*
 * Draws a box around a bank block showing its working area: the preview range while one is being
 * set up, otherwise the saved range once an area is selected.
 */
package com.TallaRen.client.render;

import com.TallaRen.block.entity.bankblock.BankblockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class BankblockRenderer implements BlockEntityRenderer<BankblockEntity> {

    public BankblockRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(BankblockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {

        // Prefer preview box while placing, else show the chosen area
        int rx, ry, rz;
        // Preview wins over a saved area: if both flags are set, the preview ranges are used.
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
        if (rx <= 0 || ry <= 0 || rz <= 0) return;

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5); // center on block

        // Ranges are half-widths: with rx 3 the box runs from -3 to 3, six blocks wide, around the
        // block centre.
        AABB box = new AABB(-rx, -ry, -rz, rx, ry, rz);

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110504_());
        // Colour follows isAreaSelected rather than which ranges were read, so a preview made
        // while an area exists gets b of 1.0 instead of 0.8.
        float r = 0.2F, g = 0.6F, b = be.isAreaSelected() ? 1.0F : 0.8F, a = 1.0F;
        LevelRenderer.m_109646_(pose, vc, box, r, g, b, a);

        pose.m_85849_();
    }
}
