/*
 * Outlines the area a town block covers, reading preview or saved half-sizes from its block entity
 * and drawing a box centred on the block.
 */
package com.TallaRen.client.render;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class TownblockRenderer implements BlockEntityRenderer<TownblockEntity> {

    public TownblockRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(TownblockEntity be, float partialTick,
                       PoseStack pose, MultiBufferSource buffer,
                       int packedLight, int packedOverlay) {

        int rx, ry, rz;
        // Because of this order, preview sizes override saved ones whenever isPreviewing is true.
        if (be.isPreviewing()) {
            rx = be.getPreviewRangeX(); ry = be.getPreviewRangeY(); rz = be.getPreviewRangeZ();
        } else if (be.isAreaSelected()) {
            rx = be.getRealRangeX(); ry = be.getRealRangeY(); rz = be.getRealRangeZ();
        } else {
            return;
        }

        // One non-positive range is enough to skip drawing; for example, saved ranges 8, 8, 0 show
        // no box.
        if (rx <= 0 || ry <= 0 || rz <= 0) return;

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);

        AABB box = new AABB(-rx, -ry, -rz, rx, ry, rz);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110504_());
        // Green when an area is selected, yellow otherwise; the g and b tests yield 1.0 and 0.0
        // whatever the flag.
        float r = be.isAreaSelected() ? 0.0F : 1.0F, g = be.isAreaSelected() ? 1.0F : 1.0F, b = be.isAreaSelected() ? 0.0F : 0.0F, a = 1.0F;

        renderBox(pose, vc, box, r, g, b, a);

        // Matches the m_85836_ call above; since the returns all come earlier, the two are reached
        // together.
        pose.m_85849_();
    }

    private void renderBox(PoseStack pose, VertexConsumer vc, AABB box, float r, float g, float b, float a) {
        LevelRenderer.m_109646_(pose, vc, box, r, g, b, a);
    }
}
