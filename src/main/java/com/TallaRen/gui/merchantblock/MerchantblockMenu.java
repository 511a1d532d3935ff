/*
 * Menu for a merchant block that keeps the block entity, a four-value ContainerData, and two
 * single-slot containers for buying and selling. The data entries read back as range X, Y and Z
 * and an area-selected flag. The client constructor finds the block entity from a value read from
 * the open buffer and pairs it with a fresh four-value data store.
 */
package com.TallaRen.gui.merchantblock;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.NotNull;

public class MerchantblockMenu extends AbstractContainerMenu {
    private final MerchantblockEntity blockEntity;
    /**
     * Indices 0 to 2 are read as ranges and index 3 as a flag, so the data passed in needs at
     * least four entries.
     */
    private final ContainerData data;
    
    // 交易界面的容器
    private final SimpleContainer buyContainer = new SimpleContainer(1);  // 购买槽
    private final SimpleContainer sellContainer = new SimpleContainer(1); // 出售槽
    
    public MerchantblockMenu(int id, Inventory inventory, MerchantblockEntity blockEntity, ContainerData data) {
        super(ModMenuTypes.MERCHANTBLOCK_MENU.get(), id);
        this.blockEntity = blockEntity;
        this.data = data;
        
        m_38886_(data, 4);
        this.m_38884_(this.data);

        // 添加交易槽
        this.m_38897_(new Slot(buyContainer, 0, 20, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return true; // 允许放入任何物品
            }
        });

        this.m_38897_(new Slot(sellContainer, 0, 20, 85) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return true; // 允许放入任何物品
            }
        });
    }
    
    // 客户端构造函数
    public MerchantblockMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // The client side starts from its own new SimpleContainerData(4) rather than the server's
        // data object.
        this(id, inventory, getBlockEntity(inventory, buffer), new SimpleContainerData(4));
    }
    
    /**
     * Throws IllegalStateException when the buffer is null or when the block entity at the
     * position read by m_130135_ is not a MerchantblockEntity, so a mismatched open fails here.
     */
    private static MerchantblockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        if (buffer == null) {
            throw new IllegalStateException("FriendlyByteBuf is null");
        }
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof MerchantblockEntity merchantblockEntity) {
            return merchantblockEntity;
        }
        throw new IllegalStateException("Block entity is not MerchantblockEntity: " + blockEntity);
    }
    
    @Override
    public @NotNull ItemStack m_7648_(@NotNull Player player, int index) {
        // Both branches return ItemStack.f_41583_, so this path never moves items between slots.
        Slot sourceSlot = this.f_38839_.get(index);
        if (sourceSlot == null || !sourceSlot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        
        // 简化实现，不转移物品
        
        return ItemStack.f_41583_;
    }
    
    @Override
    public boolean m_6875_(@NotNull Player player) {
        // Valid only while the block entity has a level, is still the entity stored at its own
        // position, and the player's m_20275_ value for the block's centre (+0.5 on each axis) is
        // at most 64.0.
        return blockEntity != null &&
               blockEntity.m_58904_() != null &&
               blockEntity.m_58904_().m_7702_(blockEntity.m_58899_()) == blockEntity &&
               player.m_20275_(
                   blockEntity.m_58899_().m_123341_() + 0.5,
                   blockEntity.m_58899_().m_123342_() + 0.5,
                   blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }
    
    /**
     * On closing, the server gives the items left in the buy and sell slots back to the player;
     * what does not fit in the inventory is dropped at the player's feet.
     */
    @Override
    public void m_6877_(@NotNull Player player) {
        super.m_6877_(player);
        this.m_150411_(player, buyContainer);
        this.m_150411_(player, sellContainer);
    }

    public MerchantblockEntity getBlockEntity() {
        return blockEntity;
    }
    
    public ContainerData getData() {
        return data;
    }
    
    // 数据访问方法
    public int getRangeX() {
        return data.m_6413_(0);
    }
    
    public int getRangeY() {
        return data.m_6413_(1);
    }
    
    public int getRangeZ() {
        return data.m_6413_(2);
    }
    
    public boolean isAreaSelected() {
        // Only exactly 1 counts as selected; 0 or any other value reads as false.
        return data.m_6413_(3) == 1;
    }
    
    public SimpleContainer getBuyContainer() {
        return buyContainer;
    }
    
    public SimpleContainer getSellContainer() {
        return sellContainer;
    }
}
