// Stand-in for Minecraft 1.20.1's RandomizableContainerBlockEntity: only the members TallaRen uses.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A container block entity with a fixed number of item slots, saved under "Items". */
public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity implements MenuProvider {
    private final ItemStack[] items;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = new ItemStack[size];
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() { // getContainerSize
        return items.length;
    }

    @Override
    public ItemStack m_8020_(int slot) { // getItem
        // A slot outside the array gives an empty stack here, whereas the game's list lookup
        // throws.
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) { // setItem
        items[slot] = stack;
        // Clamps to the item's own maximum stack size; the game clamps to the container's limit
        // instead.
        if (!stack.m_41619_() && stack.m_41613_() > stack.m_41741_()) {
            stack.m_41764_(stack.m_41741_());
        }
        m_6596_();
    }

    @Override
    public void m_6211_() { // clearContent
        Arrays.fill(items, ItemStack.f_41583_);
        m_6596_();
    }

    /** Host: the menu a player opens on the container's block (chests and barrels: 9x3). */
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) { // createMenu
        // Shulker boxes get a chest menu here too; the game gives them their own menu.
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, this, items.length / 9);
    }

    /** Host: "container.chest", "container.barrel", ... from the block's id. */
    @Override
    public Component m_5446_() { // getDisplayName
        // A shulker box yields "container.shulker_box" here, whereas the game uses
        // "container.shulkerBox".
        return Component.m_237115_("container." + net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(m_58900_().m_60734_()).m_135815_());
    }

    @Override
    public void m_142466_(CompoundTag tag) { // load
        super.m_142466_(tag);
        Arrays.fill(items, ItemStack.f_41583_);
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag itemTag = list.m_128728_(i);
            int slot = itemTag.m_128451_("Slot");
            if (slot >= 0 && slot < items.length) {
                items[slot] = ItemStack.m_41712_(itemTag);
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) { // saveAdditional
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.length; slot++) {
            if (!items[slot].m_41619_()) {
                CompoundTag itemTag = new CompoundTag();
                itemTag.m_128405_("Slot", slot);
                items[slot].m_41739_(itemTag);
                list.add(itemTag);
            }
        }
        tag.m_128365_("Items", list);
    }
}
