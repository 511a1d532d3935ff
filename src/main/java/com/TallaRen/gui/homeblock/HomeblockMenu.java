/*
 * Holds a HomeblockEntity and a five-entry ContainerData for the menu type
 * ModMenuTypes.HOMEBLOCK_MENU. Server code passes the entity and data in directly. The client
 * constructor first reads a BlockPos from the network buffer, then looks up the block entity at
 * that position in the player's level, and pairs it with a fresh SimpleContainerData(5). The range
 * getters read entries 0 to 2 and the selection flag reads entry 3; entry 4 is never read here.
 */
package com.TallaRen.gui.homeblock;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;

public class HomeblockMenu extends AbstractContainerMenu {
    private final HomeblockEntity blockEntity;
    private final ContainerData data;
    
    // Constructor for server-side (with block entity)
    public HomeblockMenu(int id, Inventory inv, HomeblockEntity entity, ContainerData data) {
        super(ModMenuTypes.HOMEBLOCK_MENU.get(), id);
        this.blockEntity = entity;
        this.data = data;
        // The count 5 matches the SimpleContainerData(5) built by the client constructor, so both
        // sides expect the same number of entries.
        m_38886_(data, 5);

        // Initialize data slots
        m_38884_(this.data);
    }
    
    // Constructor for client-side (with FriendlyByteBuf)
    public HomeblockMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, getBlockEntity(inv, buf), new SimpleContainerData(5));
    }
    
    /**
     * Throws IllegalStateException when the buffer is null or when the position does not hold a
     * HomeblockEntity. That includes an empty position, because the instanceof test fails for null
     * and the message then ends in "null".
     */
    private static HomeblockEntity getBlockEntity(Inventory inv, FriendlyByteBuf buf) {
        if (buf == null) {
            throw new IllegalStateException("FriendlyByteBuf is null");
        }
        
        // The position must be the first value in the buffer, because it is read before anything
        // else.
        BlockPos pos = buf.m_130135_();
        BlockEntity be = inv.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof HomeblockEntity homeBE) {
            return homeBE;
        }
        throw new IllegalStateException("Block entity is not HomeblockEntity: " + be);
    }
    
    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player playerIn, int index) {
        return ItemStack.f_41583_;
    }
    
    @Override
    public boolean m_6875_(@NotNull Player player) {
        // True only when every check holds: the entity is non-null, its level is non-null, and the
        // level still returns this exact instance at its position (reference equality, so a
        // replaced block entity fails). Finally, the player's m_20275_ value to the block centre
        // (+0.5 on each axis) must not exceed 64.0.
        return this.blockEntity != null && 
               this.blockEntity.m_58904_() != null && 
               this.blockEntity.m_58904_().m_7702_(this.blockEntity.m_58899_()) == this.blockEntity &&
               player.m_20275_(this.blockEntity.m_58899_().m_123341_() + 0.5, 
                                   this.blockEntity.m_58899_().m_123342_() + 0.5, 
                                   this.blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }
    
    public HomeblockEntity getBlockEntity() {
        return blockEntity;
    }
    
    public ContainerData getData() {
        return data;
    }
    
    // Getters for data slots
    public int getRangeX() {
        return this.data.m_6413_(0);
    }
    
    public int getRangeY() {
        return this.data.m_6413_(1);
    }
    
    public int getRangeZ() {
        return this.data.m_6413_(2);
    }
    
    /**
     * Only the stored value 1 counts as selected; 0 or any other number gives false.
     */
    public boolean isAreaSelected() {
        return this.data.m_6413_(3) == 1;
    }
}
