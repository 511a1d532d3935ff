// Stand-in for Minecraft 1.20.1's ClientLevel: the client's side of the one shared world.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's level: no ServerLevel, isClientSide true. It reads the server world's blocks,
 * entities and time; its block entities are the client's own copies.
 */
public class ClientLevel extends Level {
    private final Level world;

    public ClientLevel(Level world) {
        super(world);
        this.world = world;
    }

    @Override
    public long m_46468_() { // getDayTime
        return world.m_46468_();
    }

    @Override
    public long m_46467_() { // getGameTime
        return world.m_46467_();
    }

    /** On a client this only redraws the block; the server's update packets refresh the copies. */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { // sendBlockUpdated
    }
}
