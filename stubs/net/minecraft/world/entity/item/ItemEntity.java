// Stand-in for Minecraft 1.20.1's ItemEntity: only the members TallaRen uses.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A stack of items lying in the level. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    /** The stack is a plain field here, so there is no synched data to define. */
    @Override
    protected void m_8097_() { // defineSynchedData
    }

    @Override
    public Component m_7755_() { // getName
        // The game names the entity by the item's description id, ignoring any custom name on the
        // stack.
        return m_7770_() != null ? m_7770_() : item.m_41786_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        if (!item.m_41619_()) {
            tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        item = ItemStack.m_41712_(tag.m_128469_("Item"));
        if (item.m_41619_()) {
            discard();
        }
    }
}
