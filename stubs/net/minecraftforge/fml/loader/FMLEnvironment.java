// Stand-in for Forge 47's FMLEnvironment: only the members TallaRen uses.
package net.minecraftforge.fml.loader;

import net.minecraftforge.api.distmarker.Dist;

/**
 * Fixed to CLIENT here; Forge sets dist at launch.
 */
public class FMLEnvironment {
    /** The host example runs the client and the server in one process, as a single-player game does. */
    public static final Dist dist = Dist.CLIENT;
}
