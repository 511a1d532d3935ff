// Stand-in for Minecraft 1.20.1's BlockEntityRenderers: only the members TallaRen uses.
package net.minecraft.client.renderer.blockentity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    public static <T extends BlockEntity> void m_173590_(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) { // register
        PROVIDERS.put(type, provider);
    }

    /** Host: builds each registered renderer once, as the game does when it loads resources. */
    public static Map<BlockEntityType<?>, BlockEntityRenderer<?>> createAll() {
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new LinkedHashMap<>();
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        return renderers;
    }
}
