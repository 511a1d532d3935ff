// Stand-in for Minecraft 1.20.1's BlockEntity (with Forge's IForgeBlockEntity methods): only the members TallaRen uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level f_58857_; // level
    protected final BlockPos f_58858_; // worldPosition
    private BlockState blockState;
    private boolean remove;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos;
        this.blockState = state;
    }

    @Nullable
    public Level m_58904_() { // getLevel
        return f_58857_;
    }

    /** Host: set by the level when the block entity is placed. */
    public void setLevel(Level level) {
        this.f_58857_ = level;
    }

    public BlockPos m_58899_() { // getBlockPos
        return f_58858_;
    }

    public BlockState m_58900_() { // getBlockState
        return blockState;
    }

    /** Host: the level keeps this in step when the block's state changes. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** Host: the type this block entity was made from. */
    public BlockEntityType<?> getType() {
        return type;
    }

    /** Reads saved data; the base class stores nothing of its own. */
    public void m_142466_(CompoundTag tag) { // load
    }

    /** Writes saved data; the base class stores nothing of its own. */
    protected void m_183515_(CompoundTag tag) { // saveAdditional
    }

    public CompoundTag m_187482_() { // saveWithoutMetadata
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public CompoundTag m_5995_() { // getUpdateTag
        return new CompoundTag();
    }

    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() { // getUpdatePacket
        return null;
    }

    /** Forge: the client applies an update tag by loading it. */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    /** Forge: the box the renderer draws in, the block's own cube by default. */
    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_);
    }

    /** Marks the block entity as changed so its data counts as unsaved. */
    public void m_6596_() { // setChanged
        // Only sets a flag in this stub. In Minecraft it also marks the chunk unsaved and updates
        // neighbouring comparators.
        this.changed = true;
    }

    /** Host: called by the level when the block is replaced. */
    public void setRemoved() {
        this.remove = true;
    }

    /** Host: whether the block entity left the level. */
    public boolean isRemoved() {
        return remove;
    }
}
