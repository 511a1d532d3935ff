// Stand-in for Minecraft 1.20.1's EntityRendererProvider: only the members TallaRen uses.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    class Context {
        private final ModelManager modelManager = new ModelManager();

        /**
         * Any layer gives an empty part here, while the game throws IllegalArgumentException for a
         * layer with no registered definition.
         */
        public ModelPart m_174023_(ModelLayerLocation layer) { // bakeLayer
            return new ModelPart(layer);
        }

        public ModelManager m_266367_() { // getModelManager
            return modelManager;
        }

        public Font getFont() {
            return Minecraft.m_91087_().font;
        }
    }
}
