// Stand-in for Minecraft 1.20.1's ServerLevel: only the members TallaRen uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

/** The single server world; also what the client side reads. */
public class ServerLevel extends Level {
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    public ServerLevel() {
        super();
    }

    @Override
    public List<ServerPlayer> m_6907_() { // players
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p && !p.m_213877_()) {
                players.add(p);
            }
        }
        return players;
    }

    @Nullable
    public Entity m_8791_(UUID uuid) { // getEntity
        for (Entity e : getAllEntities()) {
            if (uuid.equals(e.m_20148_())) {
                return e;
            }
        }
        return null;
    }

    /** Keeps (or stops keeping) a chunk loaded; true when that changed the set of forced chunks. */
    public boolean m_8602_(int chunkX, int chunkZ, boolean forced) { // setChunkForced
        long key = ChunkPos.asLong(chunkX, chunkZ);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    /** Host: a force-loaded chunk ticks with no player near. */
    @Override
    protected boolean isTickingChunk(int chunkX, int chunkZ) {
        return forcedChunks.contains(ChunkPos.asLong(chunkX, chunkZ)) || super.isTickingChunk(chunkX, chunkZ);
    }

    /** Host: the forced chunks, each packed by ChunkPos.asLong. */
    public Set<Long> getForcedChunks() {
        return Collections.unmodifiableSet(forcedChunks);
    }
}
