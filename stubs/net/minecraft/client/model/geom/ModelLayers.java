// Stand-in for Minecraft 1.20.1's ModelLayers: only the members TallaRen uses.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /**
     * Unlike Minecraft, which adds each of these layers to a set and throws on a duplicate, these
     * are built directly with no check.
     */
    public static final ModelLayerLocation f_171162_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "main"); // PLAYER
    public static final ModelLayerLocation f_171164_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "inner_armor"); // PLAYER_INNER_ARMOR
    public static final ModelLayerLocation f_171165_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player"), "outer_armor"); // PLAYER_OUTER_ARMOR
    public static final ModelLayerLocation f_171166_ = new ModelLayerLocation(new ResourceLocation("minecraft", "player_slim"), "main"); // PLAYER_SLIM
}
