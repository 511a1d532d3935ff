// Stand-in for Minecraft 1.20.1's ServerPlayer: only the members TallaRen uses.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** The server's player; it starts on the ground at (0.5, 64, 0.5). */
public class ServerPlayer extends Player {
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, new BlockPos(0, 64, 0), 0.0F, gameProfile);
        this.server = server;
    }
}
