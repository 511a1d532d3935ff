/*
 * Draws the workshop block's working area as a box centred on the block, choosing preview sizes
 * over saved ones.
 */
package com.TallaRen.client.render;

import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.phys.AABB;

public class WorkshopblockRenderer implements BlockEntityRenderer<WorkshopblockEntity> {

    public WorkshopblockRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void m_6922_(WorkshopblockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {

        int rx, ry, rz;
        if (be.isPreviewing()) {
            rx = be.getPreviewRangeX(); ry = be.getPreviewRangeY(); rz = be.getPreviewRangeZ();
        } else if (be.isAreaSelected()) {
            rx = be.getRealRangeX(); ry = be.getRealRangeY(); rz = be.getRealRangeZ();
        } else {
            // With no preview and no selected area, the block has nothing to show.
            return;
        }
        // Example: preview ranges 0, 3, 3 return here even if a saved area of 5, 5, 5 exists,
        // because the preview branch was taken.
        if (rx <= 0 || ry <= 0 || rz <= 0) return;

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);

        AABB box = new AABB(-rx, -ry, -rz, rx, ry, rz);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110504_());
        // Only red changes with isAreaSelected: green (0, 1, 0) for a selected area, yellow (1, 1,
        // 0) otherwise.
        float r = be.isAreaSelected() ? 0.0f : 1.0f;
        float g = 1.0f;
        float b = 0.0f;
        float a = 1.0f;

        LevelRenderer.m_109646_(pose, vc, box, r, g, b, a);

        pose.m_85849_();
    }
}
