// Stand-in for Minecraft 1.20.1's LivingEntity: only the members TallaRen uses.
package net.minecraft.world.entity;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;

/** An entity with health (synched, max from attributes), an attacker memory, hands and sleep. */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);

    private final AttributeSupplier attributes;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private BlockPos sleepingPos;
    private float yHeadRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = DefaultAttributes.getSupplier(type);
        setHealth(m_21233_());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return new AttributeSupplier.Builder().add(Attributes.f_22276_).add(Attributes.f_22279_);
    }

    @Override
    protected void m_8097_() { // defineSynchedData
        this.f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F);
    }

    public double getAttributeValue(Attribute attribute) {
        // Base value only; the game's attribute map also applies modifiers.
        return attributes.getBaseValue(attribute);
    }

    // ---- health and damage

    public float m_21223_() { // getHealth
        return this.f_19804_.m_135370_(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        this.f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, m_21233_())));
    }

    public float m_21233_() { // getMaxHealth
        return (float) getAttributeValue(Attributes.f_22276_);
    }

    public boolean isDeadOrDying() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() { // isAlive
        return !m_213877_() && m_21223_() > 0.0F;
    }

    @Override
    public boolean m_6087_() { // isPickable
        return !m_213877_();
    }

    /** Lowers health, wakes the entity, remembers a living attacker; at 0 health the entity dies and is removed. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (m_213877_() || isDeadOrDying() || amount <= 0.0F) return false;
        if (m_5803_()) m_5796_();
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
        }
        // Takes the full amount on every call; the game also applies armor, a hurt cooldown and
        // Forge hurt events.
        setHealth(m_21223_() - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    protected void die(DamageSource source) {
        // Removed at once here; the game drops loot and removes the entity after a 20-tick death
        // animation.
        discard();
    }

    @Nullable
    public LivingEntity m_21188_() { // getLastHurtByMob
        return lastHurtByMob;
    }

    public int m_21213_() { // getLastHurtByMobTimestamp
        return lastHurtByMobTimestamp;
    }

    /** Forgets the attacker once it is dead or 100 ticks have passed, as the game does. */
    @Override
    public void m_8119_() { // tick
        super.m_8119_();
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
    }

    // ---- hands

    public abstract ItemStack m_6844_(EquipmentSlot slot); // getItemBySlot

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack m_21120_(InteractionHand hand) { // getItemInHand
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** The item in hand broke: tells the level (entity event 47 main hand, 48 off hand). */
    public void m_21190_(InteractionHand hand) { // broadcastBreakEvent
        m_9236_().m_7605_(this, hand == InteractionHand.MAIN_HAND ? (byte) 47 : (byte) 48);
    }

    // ---- head

    public void m_5616_(float yHeadRot) { // setYHeadRot
        this.yHeadRot = yHeadRot;
    }

    // ---- sleep

    public Optional<BlockPos> m_21257_() { // getSleepingPos
        return Optional.ofNullable(sleepingPos);
    }

    public boolean m_5803_() { // isSleeping
        return sleepingPos != null;
    }

    /** Lies down on the bed at pos: the bed is marked occupied, pose SLEEPING, position on the bed, no motion. */
    public void m_5802_(BlockPos pos) { // startSleeping
        setBedOccupied(pos, true);
        sleepingPos = pos;
        m_20124_(Pose.SLEEPING);
        setPos(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
        m_20334_(0.0, 0.0, 0.0);
    }

    /** Gets up: the bed is free again, pose STANDING. */
    public void m_5796_() { // stopSleeping
        // The entity stays on the bed; the game also moves it to a stand-up spot beside the bed.
        if (sleepingPos != null) setBedOccupied(sleepingPos, false);
        sleepingPos = null;
        m_20124_(Pose.STANDING);
    }

    /** Host: sets the OCCUPIED state of the bed block at pos, as the game does when an entity lies down or gets up. */
    private void setBedOccupied(BlockPos pos, boolean occupied) {
        BlockState state = m_9236_().m_8055_(pos);
        if (state.m_60734_() instanceof BedBlock) m_9236_().m_7731_(pos, state.setValue(BedBlock.OCCUPIED, occupied), 3);
    }

    // ---- NBT

    @Override
    public void m_7380_(CompoundTag tag) { // addAdditionalSaveData
        tag.m_128350_("Health", m_21223_());
        if (sleepingPos != null) {
            tag.m_128405_("SleepingX", sleepingPos.m_123341_());
            tag.m_128405_("SleepingY", sleepingPos.m_123342_());
            tag.m_128405_("SleepingZ", sleepingPos.m_123343_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) { // readAdditionalSaveData
        if (tag.m_128425_("Health", 99)) {
            setHealth(tag.m_128457_("Health"));
        }
        if (tag.m_128425_("SleepingX", 99) && tag.m_128425_("SleepingY", 99) && tag.m_128425_("SleepingZ", 99)) {
            sleepingPos = new BlockPos(tag.m_128451_("SleepingX"), tag.m_128451_("SleepingY"), tag.m_128451_("SleepingZ"));
            m_20124_(Pose.SLEEPING);
        }
    }
}
