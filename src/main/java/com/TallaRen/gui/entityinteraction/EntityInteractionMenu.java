/*
 * Holds, for the entity interaction screen, the network id of one SteveEntity and a cached
 * reference to it, with no item slots. One constructor takes the entity and records its id, while
 * the buffer constructor reads the id as an int and looks the entity up in the player's level.
 * getSteve drops the cached reference once the entity fails its m_6084_ or m_213877_ check, and
 * m_6875_ looks the entity up again by id when no reference is held before checking its distance
 * to the player.
 */
package com.TallaRen.gui.entityinteraction;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.ModMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class EntityInteractionMenu extends AbstractContainerMenu {
    /**
     * Fixed at construction; -1 when no entity was given, which every lookup treats as no entity.
     */
    private final int entityId;
    /**
     * Not final because getSteve clears it and m_6875_ can fill it again.
     */
    private SteveEntity steve;

    public EntityInteractionMenu(int containerId, Inventory playerInventory, SteveEntity steve) {
        super(ModMenuTypes.ENTITY_INTERACTION_MENU.get(), containerId);
        this.entityId = steve != null ? steve.m_19879_() : -1;
        this.steve = steve;
    }

    public EntityInteractionMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        super(ModMenuTypes.ENTITY_INTERACTION_MENU.get(), containerId);
        // Reads exactly one int, so the buffer must begin with the entity id written as an int.
        this.entityId = buf.readInt();
        this.steve = resolve(playerInventory);
    }

    public int getEntityId() {
        return this.entityId;
    }

    public SteveEntity getSteve() {
        // The reference is dropped once m_6084_ returns false or m_213877_ returns true, and it
        // stays null until m_6875_ finds the entity by id again.
        if (this.steve != null && (!this.steve.m_6084_() || this.steve.m_213877_())) {
            this.steve = null;
        }
        return this.steve;
    }

    private SteveEntity resolve(Inventory playerInventory) {
        // Returns null without a lookup when the level is null or the id is negative.
        if (playerInventory.f_35978_.m_9236_() == null || this.entityId < 0) return null;
        Entity entity = playerInventory.f_35978_.m_9236_().m_6815_(this.entityId);
        return entity instanceof SteveEntity resolved ? resolved : null;
    }

    @Override
    public boolean m_6875_(Player player) {
        SteveEntity current = this.getSteve();
        // Re-resolve the entity on the client if it was not loaded yet
        if (current == null && player.m_9236_() != null && this.entityId >= 0) {
            Entity entity = player.m_9236_().m_6815_(this.entityId);
            if (entity instanceof SteveEntity resolved) {
                this.steve = resolved;
                current = resolved;
            }
        }
        return current != null && current.m_6084_() && player.m_20280_(current) <= 64.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Returns the empty stack for every index, as this menu adds no slots.
        return ItemStack.f_41583_;
    }
}
