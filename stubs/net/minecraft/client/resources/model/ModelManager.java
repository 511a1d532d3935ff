// Stand-in for Minecraft 1.20.1's ModelManager: only the members TallaRen uses.
package net.minecraft.client.resources.model;

/** Holds the baked models in the game; here only a type the armor layer takes. */
public class ModelManager {
}
