// Stand-in for Minecraft 1.20.1's Player: only the members TallaRen uses.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A player: inventory, abilities, profile, the open menu (null when none), and chat, which is printed
 * to System.out as "[chat] text" or "[action bar] text".
 */
public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    @Nullable
    public AbstractContainerMenu f_36096_; // containerMenu

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public Inventory m_150109_() { // getInventory
        return inventory;
    }

    public Abilities m_150110_() { // getAbilities
        return abilities;
    }

    public GameProfile m_36316_() { // getGameProfile
        return gameProfile;
    }

    @Override
    public Component m_7755_() { // getName
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public float getEyeHeight() {
        // Fixed; the game lowers it when crouching, swimming or sleeping.
        return 1.62F;
    }

    public void m_5661_(Component message, boolean actionBar) { // displayClientMessage
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }

    public void m_213846_(Component message) { // sendSystemMessage
        System.out.println("[chat] " + message.getString());
    }

    @Override
    public void m_7380_(CompoundTag tag) { // addAdditionalSaveData: adds the main inventory, each stack with its Slot
        super.m_7380_(tag);
        ListTag items = new ListTag();
        // The game also saves armor as Slot 100-103 and the off hand as Slot 150.
        for (int i = 0; i < inventory.f_35974_.size(); i++) {
            if (!inventory.f_35974_.get(i).m_41619_()) {
                CompoundTag item = inventory.f_35974_.get(i).m_41739_(new CompoundTag());
                item.m_128344_("Slot", (byte) i);
                items.add(item);
            }
        }
        tag.m_128365_("Inventory", items);
    }

    /** Throws the stack out at the player's feet as an item entity; nothing for an empty stack. */
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) { // drop
        if (stack.m_41619_()) return null;
        // The game starts it at eye height minus 0.3, thrown, with a 40-tick pickup delay.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        m_9236_().m_7967_(item);
        return item;
    }

    /**
     * The client's close, as the game's LocalPlayer makes it: a container screen closes at once, and
     * the close reaches the server as its close packet does, queued after the messages the client
     * sent before it; the server then closes whatever menu is open.
     */
    public void m_6915_() { // closeContainer
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.screen instanceof AbstractContainerScreen<?>) {
            minecraft.m_91152_(null); // queues the close
        } else {
            MinecraftServer.getInstance().execute(this::doCloseContainer);
        }
    }

    /** Host: the server's closeContainer: the open menu closes now, and the client's container screen with it. */
    public void closeContainerOnServer() {
        doCloseContainer();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.screen instanceof AbstractContainerScreen<?>) {
            minecraft.m_91152_(null);
        }
    }

    /** Host: the server's doCloseContainer, run for the client's close packet: the open menu closes. */
    public void doCloseContainer() {
        AbstractContainerMenu menu = f_36096_;
        f_36096_ = null;
        if (menu != null) {
            menu.m_6877_(this); // removed
        }
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        // Armor slots give the off hand here; the game returns the worn armor.
        return slot == EquipmentSlot.MAINHAND ? inventory.m_36056_() : inventory.f_35976_.get(0);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.f_35974_.set(inventory.f_35977_, stack);
        } else {
            inventory.f_35976_.set(0, stack);
        }
    }
}
