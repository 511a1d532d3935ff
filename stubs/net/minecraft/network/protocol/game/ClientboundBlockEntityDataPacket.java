// Stand-in for Minecraft 1.20.1's ClientboundBlockEntityDataPacket: only the members TallaRen uses.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The block entity's update tag, taken when the packet is made. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    @Nullable
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, @Nullable CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) { // create
        CompoundTag tag = blockEntity.m_5995_(); // getUpdateTag
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), tag.m_128456_() ? null : tag); // getBlockPos
    }

    /** Host: where the block entity stands. */
    public BlockPos getPos() {
        return pos;
    }

    /** Host: the update tag, null when it was empty. */
    @Nullable
    public CompoundTag getTag() {
        return tag;
    }
}
