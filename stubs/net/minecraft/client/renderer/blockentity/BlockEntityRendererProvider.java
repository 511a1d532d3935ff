// Stand-in for Minecraft 1.20.1's BlockEntityRendererProvider: only the members TallaRen uses.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    /** What a renderer is built with; the mod's renderers take nothing from it. */
    class Context {
    }
}
