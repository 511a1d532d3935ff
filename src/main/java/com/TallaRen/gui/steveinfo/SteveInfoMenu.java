/*
 * Holds one SteveEntity for a menu that has no item slots. The direct constructor takes the entity
 * as given. The buffer constructor reads an int id and looks it up in the level of the inventory's
 * f_35978_. The id is kept apart from the entity, so getSteveEntity can drop a stale entity and
 * m_6875_ can look the id up again later; -1 stands for no entity.
 */
package com.TallaRen.gui.steveinfo;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class SteveInfoMenu extends AbstractContainerMenu {
    /**
     * Set to -1 when the entity passed in is null, and m_6875_ returns false for any negative id.
     */
    private final int steveEntityId;
    /**
     * Not final: getSteveEntity clears it and m_6875_ fills it again, so it can be null while the
     * id is still valid.
     */
    private SteveEntity steveEntity;

    public SteveInfoMenu(int containerId, Inventory playerInventory, SteveEntity steveEntity) {
        super(ModMenuTypes.STEVE_INFO_MENU.get(), containerId);
        this.steveEntityId = steveEntity != null ? steveEntity.m_19879_() : -1;
        this.steveEntity = steveEntity;
    }

    public SteveInfoMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        super(ModMenuTypes.STEVE_INFO_MENU.get(), containerId);
        this.steveEntityId = buf.readInt();
        this.steveEntity = resolve(playerInventory);
    }

    public SteveEntity getSteveEntity() {
        // Drops the cached entity once m_6084_ returns false or m_213877_ returns true, so callers
        // get null rather than the old object.
        if (this.steveEntity != null && (!this.steveEntity.m_6084_() || this.steveEntity.m_213877_())) {
            this.steveEntity = null;
        }
        return this.steveEntity;
    }

    private SteveEntity resolve(Inventory playerInventory) {
        // Gives null for a negative id or a null level instead of trying a lookup.
        if (playerInventory.f_35978_.m_9236_() == null || this.steveEntityId < 0) {
            return null;
        }
        Entity entity = playerInventory.f_35978_.m_9236_().m_6815_(this.steveEntityId);
        return entity instanceof SteveEntity steve ? steve : null;
    }

    @Override
    public boolean m_6875_(Player player) {
        SteveEntity steve = getSteveEntity();
        // The entity may be unresolved or dropped, so the id is looked up again in the player's
        // level on each check.
        if (steve == null && player.m_9236_() != null && this.steveEntityId >= 0) {
            Entity entity = player.m_9236_().m_6815_(this.steveEntityId);
            if (entity instanceof SteveEntity resolved) {
                this.steveEntity = resolved;
                steve = resolved;
            }
        }
        // Stays true while the entity is still unresolved, as long as the id is non-negative;
        // false only for a negative id or a resolved entity whose m_6084_ is false.
        return this.steveEntityId >= 0 && (steve == null || steve.m_6084_());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
