// Stand-in for Minecraft 1.20.1's Entity: only the members TallaRen uses.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Something in the level: id, UUID, position, rotation, size, pose, custom name, synched data and NBT.
 * No physics: positions change only when set.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = new Vec3(0.0, 0.0, 0.0);
    private float width;
    private float height;
    private Pose pose = Pose.STANDING;
    @Nullable
    private Component customName;
    private boolean removed;
    private boolean shiftKeyDown;
    private boolean sprinting;
    protected final SynchedEntityData f_19804_; // entityData
    public int f_19797_; // tickCount

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.width = type.getWidth();
        this.height = type.getHeight();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected abstract void m_8097_(); // defineSynchedData

    protected abstract void m_7378_(CompoundTag tag); // readAdditionalSaveData

    protected abstract void m_7380_(CompoundTag tag); // addAdditionalSaveData

    public void m_7350_(EntityDataAccessor<?> key) { // onSyncedDataUpdated
    }

    public void m_8119_() { // tick
        // Ticking here only raises the count, whereas the game's base tick also runs baseTick for
        // fire, fluids, portals and air.
        f_19797_++;
    }

    public EntityType<?> m_6095_() { // getType
        return type;
    }

    public Level m_9236_() { // level
        return level;
    }

    /** Host: Level.addFreshEntity puts the entity in its level. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public int m_19879_() { // getId
        return id;
    }

    public UUID m_20148_() { // getUUID
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    // ---- position and rotation

    public double m_20185_() { // getX
        return x;
    }

    public double m_20186_() { // getY
        return y;
    }

    public double m_20189_() { // getZ
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) { // moveTo
        setPos(x, y, z);
        m_146922_(yRot);
        setXRot(xRot);
    }

    public Vec3 m_20182_() { // position
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() { // blockPosition
        return BlockPos.m_274561_(x, y, z);
    }

    public float m_146908_() { // getYRot
        return yRot;
    }

    public void m_146922_(float yRot) { // setYRot
        this.yRot = yRot;
    }

    public float m_146909_() { // getXRot
        return xRot;
    }

    public void setXRot(float xRot) {
        // Pitch is clamped to -90..90 here, so 120 is stored as 90; the game's setXRot stores any
        // finite value as given.
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public void m_20334_(double x, double y, double z) { // setDeltaMovement
        this.deltaMovement = new Vec3(x, y, z);
    }

    public double m_20275_(double x, double y, double z) { // distanceToSqr
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { // distanceToSqr
        return m_20275_(other.x, other.y, other.z);
    }

    // ---- size and pose

    public float m_20206_() { // getBbHeight
        return height;
    }

    public float getEyeHeight() {
        return height * 0.85F;
    }

    public AABB m_20191_() { // getBoundingBox
        double r = width / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + height, z + r);
    }

    /** Sleeping entities are 0.2 × 0.2, as in the game; other poses take the type's size. */
    public void m_6210_() { // refreshDimensions
        if (pose == Pose.SLEEPING) {
            width = 0.2F;
            height = 0.2F;
        } else {
            width = type.getWidth();
            height = type.getHeight();
        }
    }

    public Pose m_20089_() { // getPose
        return pose;
    }

    public void m_20124_(Pose pose) { // setPose
        this.pose = pose;
        m_6210_();
    }

    public boolean m_6144_() { // isShiftKeyDown
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20142_() { // isSprinting
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_5833_() { // isSpectator
        return false;
    }

    // ---- life

    public boolean m_6084_() { // isAlive
        return !removed;
    }

    public boolean m_213877_() { // isRemoved
        return removed;
    }

    public void discard() {
        // Only the flag is set here; the game's discard goes through remove, which also tells the
        // level's entity callback so the entity leaves the level.
        removed = true;
    }

    public DamageSources m_269291_() { // damageSources
        return new DamageSources();
    }

    public boolean m_6469_(DamageSource source, float amount) { // hurt
        return false;
    }

    /** Host: a player's right click on this entity. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) { // interact
        return InteractionResult.PASS;
    }

    // ---- names

    @Nullable
    public Component m_7770_() { // getCustomName
        return customName;
    }

    public Component m_7755_() { // getName
        return customName != null ? customName : type.getDescription();
    }

    public Component m_5446_() { // getDisplayName
        // The name is returned as it is here; the game formats it with the entity's team and adds
        // a hover event and insertion.
        return m_7755_();
    }

    // ---- looking

    public Vec3 m_20299_(float partialTicks) { // getEyePosition
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit vector the entity looks along, from its rotation. */
    public Vec3 m_20252_(float partialTicks) { // getViewVector
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** Whether a look or a shot can hit this entity; living entities override this. */
    public boolean m_6087_() { // isPickable
        return false;
    }

    /** The block the entity looks at within distance, from its eyes along its rotation (blocks only, no entities). */
    public HitResult m_19907_(double distance, float partialTicks, boolean hitFluids) { // pick
        Vec3 look = m_20252_(partialTicks);
        Vec3 eye = m_20299_(partialTicks);
        double lx = look.x, ly = look.y, lz = look.z;
        double ex = eye.x, ey = eye.y, ez = eye.z;
        BlockPos previous = BlockPos.m_274561_(ex, ey, ez);
        // The ray is sampled every 0.05 blocks and stops at the first non-air state as if that
        // block were a full cube, with hitFluids ignored; the game clips the ray exactly against
        // block shapes.
        for (double d = 0.0; d <= distance; d += 0.05) {
            double px = ex + lx * d;
            double py = ey + ly * d;
            double pz = ez + lz * d;
            BlockPos pos = BlockPos.m_274561_(px, py, pz);
            if (!level.m_8055_(pos).m_60795_()) {
                return new BlockHitResult(new Vec3(px, py, pz), faceBetween(previous, pos), pos, d == 0.0);
            }
            previous = pos;
        }
        Vec3 end = new Vec3(ex + lx * distance, ey + ly * distance, ez + lz * distance);
        // This miss faces along the look, so looking straight down gives DOWN; the game's miss
        // faces from the end back towards the eye, which gives UP.
        return BlockHitResult.miss(end, nearest(lx, ly, lz), BlockPos.m_274561_(end.x, end.y, end.z));
    }

    /** The direction closest to the vector. */
    private static Direction nearest(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ay >= ax && ay >= az) return dy >= 0 ? Direction.UP : Direction.DOWN;
        if (ax >= az) return dx >= 0 ? Direction.EAST : Direction.WEST;
        return dz >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    /** The face of hit that faces the block the ray came from. */
    private static Direction faceBetween(BlockPos from, BlockPos hit) {
        int dx = from.m_123341_() - hit.m_123341_();
        int dy = from.m_123342_() - hit.m_123342_();
        int dz = from.m_123343_() - hit.m_123343_();
        if (dy > 0) return Direction.UP;
        if (dy < 0) return Direction.DOWN;
        if (dx > 0) return Direction.EAST;
        if (dx < 0) return Direction.WEST;
        if (dz > 0) return Direction.SOUTH;
        if (dz < 0) return Direction.NORTH;
        return Direction.UP;
    }

    // ---- NBT

    /** Host: the type's registry id, or null when unregistered. */
    @Nullable
    public String getEncodeId() {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return key == null ? null : key.toString();
    }

    /** Host: "id" then everything saveWithoutId writes; false when the type has no id. */
    public boolean save(CompoundTag tag) {
        String id = getEncodeId();
        if (id == null) return false;
        tag.m_128359_("id", id);
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Only Pos, Rotation, UUID and CustomName are written before the subclass data; the game
        // also saves Motion, FallDistance, Fire, Air, OnGround and more.
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(x));
        pos.add(DoubleTag.m_128500_(y));
        pos.add(DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.m_128566_(yRot));
        rotation.add(FloatTag.m_128566_(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128362_("UUID", uuid);
        if (customName != null) {
            tag.m_128359_("CustomName", Component.Serializer.m_130703_(customName));
        }
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        if (pos.size() == 3) {
            setPos(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2));
        }
        ListTag rotation = tag.m_128437_("Rotation", 5);
        if (rotation.size() == 2) {
            m_146922_(rotation.m_128775_(0));
            setXRot(rotation.m_128775_(1));
        }
        if (tag.m_128403_("UUID")) {
            uuid = tag.m_128342_("UUID");
        }
        if (tag.m_128425_("CustomName", 8)) {
            // A malformed CustomName throws out of load here, whereas the game catches the error,
            // logs a warning and goes on loading.
            customName = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
        }
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
