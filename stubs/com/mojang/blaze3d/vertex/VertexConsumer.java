// Stand-in for Minecraft 1.20.1's VertexConsumer: only the members TallaRen uses.
package com.mojang.blaze3d.vertex;

/** Where vertices would go; nothing is drawn here, so it has no members. */
public interface VertexConsumer {
}
