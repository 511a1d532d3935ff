// Stand-in for Minecraft 1.20.1's ClientboundBlockEntityDataPacket: only the members TallaRen uses.
package net.minecraft.network.protocol.game;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

/** The block entity's update tag, taken when the packet is made. */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    @Nullable
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) { // create
        CompoundTag tag = blockEntity.m_5995_(); // getUpdateTag
        return new ClientboundBlockEntityDataPacket(tag.m_128456_() ? null : tag);
    }

    /** Host: the update tag, null when it was empty. */
    @Nullable
    public CompoundTag getTag() {
        return tag;
    }
}
