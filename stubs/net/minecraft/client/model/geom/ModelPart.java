// Stand-in for Minecraft 1.20.1's ModelPart: only the members TallaRen uses.
package net.minecraft.client.model.geom;

/** A baked model layer (no geometry: nothing is drawn). */
public class ModelPart {
    private final ModelLayerLocation layer;

    public ModelPart(ModelLayerLocation layer) {
        this.layer = layer;
    }

    @Override
    public String toString() {
        return "ModelPart[" + layer + "]";
    }
}
