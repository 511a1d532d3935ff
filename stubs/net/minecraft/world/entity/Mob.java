// Stand-in for Minecraft 1.20.1's Mob: only the members TallaRen uses.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A living entity with goals, navigation, a look control and hand items. */
public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_; // goalSelector
    private final LookControl lookControl;
    private final PathNavigation navigation;
    private final Map<EquipmentSlot, ItemStack> handItems = new EnumMap<>(EquipmentSlot.class);
    @Nullable
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.navigation = new PathNavigation(this, level);
        if (level != null && !level.f_46443_) {
            m_8099_();
        }
    }

    public static AttributeSupplier.Builder m_21552_() { // createMobAttributes
        return LivingEntity.createLivingAttributes();
    }

    protected void m_8099_() { // registerGoals
    }

    public PathNavigation m_21573_() { // getNavigation
        return navigation;
    }

    public LookControl m_21563_() { // getLookControl
        return lookControl;
    }

    /**
     * Always null in this stub, unlike the game's Mob, which returns the target last given to
     * setTarget.
     */
    @Nullable
    public LivingEntity m_5448_() { // getTarget
        return null; // nothing here gives a mob a target (the mod sets none)
    }

    public void m_21530_() { // setPersistenceRequired
        persistenceRequired = true;
    }

    /** The entity tick, then (on the server) the goals and one step of navigation. */
    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            f_21345_.tick();
            navigation.tick();
        }
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) { // interact
        // Goes straight to mobInteract, skipping the lead handling the game's Mob does first.
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { // mobInteract
        return InteractionResult.PASS;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return handItems.getOrDefault(slot, ItemStack.f_41583_);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        handItems.put(slot, stack);
    }

    /**
     * Writes only PersistenceRequired beyond LivingEntity's data, so hand items are lost on save,
     * unlike the game's Mob, which also saves hand and armour items.
     */
    @Override
    public void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    public void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
