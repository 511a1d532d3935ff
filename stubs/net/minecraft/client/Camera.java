// Stand-in for Minecraft 1.20.1's Camera: only the members TallaRen uses.
package net.minecraft.client;

import org.joml.Quaternionf;

public class Camera {
    private final Quaternionf rotation = new Quaternionf();

    public Quaternionf m_253121_() { // rotation
        return rotation;
    }
}
