/*
 * Keeps a pathfinding mob's whole simulated life in synched entity data under the DATA_ accessors:
 * name, gender, profession, personality traits, home and work coordinates, money, food, hunger,
 * age, inventory, status, activity log, offline summary, relationships and skin path. On the
 * server, each m_8119_ call runs Brain.tick on a staggered interval and ticks the PlanExecutor. It
 * then applies the daily reset and morning routine, handles hunger, and flushes the cached
 * inventory every twentieth tick. The inventory is an ItemStack list cache mirrored into a
 * CompoundTag. The activity log and relationship map are CompoundTags that are copied, edited and
 * written back whole. m_7380_ and m_7378_ save and restore this state, and loadingFromNbt keeps a
 * restored profession from being logged as a new one.
 */
package com.TallaRen.entity.custom;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.AIStatusReporter;
import com.TallaRen.entity.ai.core.Brain;
import com.TallaRen.entity.ai.core.Memory;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.personality.Personality;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.ai.plan.PlanExecutor;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.ai.social.RelationshipTier;
import com.TallaRen.entity.ai.social.RelationshipType;
import com.TallaRen.entity.ai.task.TaskExecutorGoal;
import com.TallaRen.gui.entityinteraction.EntityInteractionMenu;
import com.TallaRen.utils.BedInfo;
import com.TallaRen.utils.TallaRenText;
import com.TallaRen.utils.NameManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkHooks;

public class SteveEntity extends PathfinderMob {
    /**
     * Each accessor is registered against SteveEntity, and m_8097_ gives every one of them a
     * starting value. initDefaultData and m_7378_ then overwrite most of those values through the
     * setters below.
     */
    private static final EntityDataAccessor<String> DATA_CUSTOM_NAME = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_GENDER = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_PROFESSION = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_PERSONALITY = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135030_);
    /**
     * The five float traits are stored separately from the DATA_PERSONALITY id, and
     * getPersonalityType rebuilds a Personality from all six values.
     */
    private static final EntityDataAccessor<Float> DATA_PERSONALITY_SOCIABILITY = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PERSONALITY_GENEROSITY = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PERSONALITY_INTELLIGENCE = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PERSONALITY_DILIGENCE = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PERSONALITY_RISK = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> DATA_REGION_ID = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Home and work positions are three separate ints each. A y of -1 is the unset marker:
     * initDefaultData writes it and hasFarmWork returns false when it sees it.
     */
    private static final EntityDataAccessor<Integer> DATA_HOME_X = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_HOME_Y = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_HOME_Z = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WORK_X = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WORK_Y = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WORK_Z = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The setters clamp money, food amount and age at zero, and clamp hunger to 0..20.
     */
    private static final EntityDataAccessor<Integer> DATA_MONEY = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FOOD_AMOUNT = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_HUNGER = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_AGE_DAYS = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds a CompoundTag with an "Items" list. The working copy the entity edits is
     * inventoryCache, and saveInventoryToNBT copies it back into this tag.
     */
    private static final EntityDataAccessor<CompoundTag> DATA_INVENTORY = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135042_);
    private static final EntityDataAccessor<String> DATA_STATUS = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Holds an "Entries" list of compounds, each with an int "Day" and a string "Text" payload,
     * oldest first.
     */
    private static final EntityDataAccessor<CompoundTag> DATA_ACTIVITY_LOG = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Holds a serialized Component as a JSON string. An empty or blank string means there is no
     * summary.
     */
    private static final EntityDataAccessor<String> DATA_OFFLINE_SUMMARY = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Holds a compound keyed by the other entity's UUID string, each value holding "Name", "Value"
     * and "Type".
     */
    private static final EntityDataAccessor<CompoundTag> DATA_RELATIONSHIPS = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Starts empty. getSkinPath and refreshSkinPath fill it from MALE_SKINS or FEMALE_SKINS.
     */
    private static final EntityDataAccessor<String> SKIN_PATH = SynchedEntityData.m_135353_(SteveEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Used when getGender() equals "男"; every other gender string falls through to FEMALE_SKINS.
     */
    private static final String[] MALE_SKINS = {
            "tallaren:textures/entity/steve1.png",
            "tallaren:textures/entity/steve2.png",
            "tallaren:textures/entity/steve.png"
    };

    private static final String[] FEMALE_SKINS = {
            "tallaren:textures/entity/alex1.png",
            "tallaren:textures/entity/alex2.png",
            "tallaren:textures/entity/alex.png"
    };

    /**
     * The number of calls tryEatFood spends counting down after a bite before the status goes back
     * to idle. No other food is eaten during that time.
     */
    private static final int EATING_DURATION = 40;
    private static final int AI_TICK_INTERVAL = AIConfig.AI_TICK_INTERVAL;
    /**
     * Ten entries per page, so MAX_ACTIVITY_LOG_ENTRIES works out to 10 * 30 = 300 stored entries.
     */
    private static final int MAX_ACTIVITY_LOG_PAGES = 30;
    private static final int MAX_ACTIVITY_LOG_ENTRIES = 10 * MAX_ACTIVITY_LOG_PAGES;

    /**
     * Both objects are created fresh with each entity instance, and m_7380_ writes neither of
     * them.
     */
    private final Memory memory = new Memory();
    private final PlanExecutor planExecutor = new PlanExecutor();

    /**
     * Kept apart from the DATA_HOME coordinates. It may be null and is saved only when set.
     */
    private BlockPos homeBlockPos;
    /**
     * A plain field outside the synched data. It is written under "BedInfo" only when non-null and
     * is cleared on load when that key is absent.
     */
    private BedInfo bedInfo;

    /**
     * Cleared by every daily reset. addToShoppingList keeps each item string at most once.
     */
    private List<String> shoppingList = new ArrayList<>();

    /**
     * resetDailyTasks clears these per-day flags and counters. m_7380_ saves only the two workshop
     * trip counts, so the booleans start false again after a reload.
     */
    private boolean needSellToday;
    private boolean needBuySeedsToday;
    private boolean needBuyBreadToday;
    private boolean hasCheckedContainerToday;
    private boolean hasTradedToday;
    private int workshopBuyTripsToday;
    private int workshopSellTripsToday;

    /**
     * Counts down from EATING_DURATION. While it is above zero, handleHungerLogic routes every
     * call into tryEatFood.
     */
    private int eatingTicks;

    /**
     * Between flushes the cache is what getters return. inventoryDirty means the cache holds
     * changes not yet written to DATA_INVENTORY.
     */
    private List<ItemStack> inventoryCache = new ArrayList<>();
    private boolean inventoryDirty;

    /**
     * Increases on every server-side m_8119_ call and is compared against the per-entity offset
     * that staggers Brain.tick.
     */
    private int aiTickCounter;

    /**
     * Long.MIN_VALUE marks "no reset yet". resetDailyTasks uses it to skip the age increment on
     * the very first reset.
     */
    private long lastDailyResetDay = Long.MIN_VALUE;

    /**
     * True only while m_7378_ runs. setProfession checks it so that restoring a saved profession
     * writes no "became_profession" log line.
     */
    private boolean loadingFromNbt;

    /**
     * A log line ready for display: the 1-based day it was written on and the Component built from
     * its stored payload.
     */
    public record ActivityLogEntry(int day, Component text) {}
    /**
     * A flattened view of one relationship compound, with the tier derived from the value when the
     * view is built.
     */
    public record RelationshipEntry(UUID entityId, String name, int value, RelationshipType type, RelationshipTier tier) {}

    /**
     * initDefaultData rolls a random name, gender, personality and skin, and resets every other
     * synched value to its starting state.
     */
    public SteveEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        initDefaultData();
        this.m_21530_();
    }

    /**
     * Removes every entry from f_21345_, since the predicate always returns true, then adds
     * TaskExecutorGoal at priority 0, so it is the only registered goal. setProfession calls this
     * again, and clearing first is what keeps repeated calls from stacking duplicate goals.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_262460_(goal -> true);
        this.f_21345_.m_25352_(0, new TaskExecutorGoal(this));
    }

    /**
     * The home and work y of -1 mark both positions as unset. setGender already rolls a skin, and
     * the final refreshSkinPath rolls once more from the same gender's list.
     */
    private void initDefaultData() {
        this.setSteveName(NameManager.getRandomName());
        this.setGender(Math.random() > 0.5 ? "男" : "女");
        this.setProfession("无");
        this.setPersonalityProfile(Personality.random());
        this.setRegionId("未分配");
        this.setHomePos(0, -1, 0);
        this.setWorkPos(0, -1, 0);
        this.setBedInfo(null);
        this.setMoney(0);
        this.setFoodAmount(0);
        this.setHunger(20);
        this.setAgeDays(0);
        this.setInventory(new ArrayList<>());
        this.setStatusKey("idle");
        refreshSkinPath();
    }

    /**
     * Supplies an initial value for every accessor declared above; any accessor added later needs
     * its own line here. These defaults use the SOCIAL personality and the unset -1 y for home and
     * work.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CUSTOM_NAME, "Steve");
        this.f_19804_.m_135372_(DATA_GENDER, "男");
        this.f_19804_.m_135372_(DATA_PROFESSION, "无");
        this.f_19804_.m_135372_(DATA_PERSONALITY, Personality.SOCIAL.id());
        this.f_19804_.m_135372_(DATA_PERSONALITY_SOCIABILITY, Personality.SOCIAL.sociability());
        this.f_19804_.m_135372_(DATA_PERSONALITY_GENEROSITY, Personality.SOCIAL.generosity());
        this.f_19804_.m_135372_(DATA_PERSONALITY_INTELLIGENCE, Personality.SOCIAL.intelligence());
        this.f_19804_.m_135372_(DATA_PERSONALITY_DILIGENCE, Personality.SOCIAL.diligence());
        this.f_19804_.m_135372_(DATA_PERSONALITY_RISK, Personality.SOCIAL.riskTolerance());
        this.f_19804_.m_135372_(DATA_REGION_ID, "未分配");
        this.f_19804_.m_135372_(DATA_HOME_X, 0);
        this.f_19804_.m_135372_(DATA_HOME_Y, -1);
        this.f_19804_.m_135372_(DATA_HOME_Z, 0);
        this.f_19804_.m_135372_(DATA_WORK_X, 0);
        this.f_19804_.m_135372_(DATA_WORK_Y, -1);
        this.f_19804_.m_135372_(DATA_WORK_Z, 0);
        this.f_19804_.m_135372_(DATA_MONEY, 0);
        this.f_19804_.m_135372_(DATA_FOOD_AMOUNT, 0);
        this.f_19804_.m_135372_(DATA_HUNGER, 20);
        this.f_19804_.m_135372_(DATA_AGE_DAYS, 0);
        this.f_19804_.m_135372_(DATA_INVENTORY, new CompoundTag());
        this.f_19804_.m_135372_(DATA_STATUS, "空闲");
        this.f_19804_.m_135372_(DATA_ACTIVITY_LOG, new CompoundTag());
        this.f_19804_.m_135372_(DATA_OFFLINE_SUMMARY, "");
        this.f_19804_.m_135372_(DATA_RELATIONSHIPS, new CompoundTag());
        this.f_19804_.m_135372_(SKIN_PATH, "");
    }

    public String getSteveName() { return this.f_19804_.m_135370_(DATA_CUSTOM_NAME); }
    public void setSteveName(String name) { this.f_19804_.m_135381_(DATA_CUSTOM_NAME, name); }
    public String getGender() { return this.f_19804_.m_135370_(DATA_GENDER); }
    /**
     * Every gender change rolls a new random skin. For that reason m_7378_ restores SkinPath after
     * Gender, so a saved skin is not replaced.
     */
    public void setGender(String gender) {
        this.f_19804_.m_135381_(DATA_GENDER, gender);
        refreshSkinPath();
    }
    public String getProfession() { return this.f_19804_.m_135370_(DATA_PROFESSION); }
    /**
     * A log line is written only when all of these hold: the entity is not loading, the Profession
     * parsed from the new string differs from the old one, the new one is not NONE, and the
     * level's f_46443_ is false. For example, going from NONE to FARMER logs "farmer", while
     * setting FARMER again logs nothing. Goals are rebuilt on every call, even when nothing
     * changed.
     */
    public void setProfession(String profession) {
        String oldProfession = this.f_19804_.m_135370_(DATA_PROFESSION);
        this.f_19804_.m_135381_(DATA_PROFESSION, profession);
        if (!this.loadingFromNbt
                && !Profession.fromString(oldProfession).equals(Profession.fromString(profession))
                && Profession.fromString(profession) != Profession.NONE
                && !this.m_9236_().f_46443_) {
            addActivityLog("became_profession", professionLogId(profession));
        }
        this.f_21345_.m_262460_(goal -> true);
        this.m_8099_();
    }
    public String getPersonality() { return this.f_19804_.m_135370_(DATA_PERSONALITY); }
    /**
     * A new Personality is built on each call, so editing the returned object does not touch the
     * stored traits.
     */
    public Personality getPersonalityType() {
        return new Personality(
            this.f_19804_.m_135370_(DATA_PERSONALITY_SOCIABILITY),
            this.f_19804_.m_135370_(DATA_PERSONALITY_GENEROSITY),
            this.f_19804_.m_135370_(DATA_PERSONALITY_INTELLIGENCE),
            this.f_19804_.m_135370_(DATA_PERSONALITY_DILIGENCE),
            this.f_19804_.m_135370_(DATA_PERSONALITY_RISK),
            getPersonality()
        );
    }
    public void setPersonality(String personality) {
        setPersonalityProfile(Personality.fromString(personality));
    }
    /**
     * A null profile falls back to Personality.SOCIAL. The id and all five traits are then written
     * together so they stay consistent.
     */
    public void setPersonalityProfile(Personality personality) {
        Personality value = personality != null ? personality : Personality.SOCIAL;
        this.f_19804_.m_135381_(DATA_PERSONALITY, value.id());
        this.f_19804_.m_135381_(DATA_PERSONALITY_SOCIABILITY, value.sociability());
        this.f_19804_.m_135381_(DATA_PERSONALITY_GENEROSITY, value.generosity());
        this.f_19804_.m_135381_(DATA_PERSONALITY_INTELLIGENCE, value.intelligence());
        this.f_19804_.m_135381_(DATA_PERSONALITY_DILIGENCE, value.diligence());
        this.f_19804_.m_135381_(DATA_PERSONALITY_RISK, value.riskTolerance());
    }
    /**
     * Maps each Profession to the lowercase id used in the activity log. The switch has no
     * default, so adding a Profession constant requires a new case here.
     */
    private String professionLogId(String profession) {
        return switch (Profession.fromString(profession)) {
            case FARMER -> "farmer";
            case MERCHANT -> "merchant";
            case WORKER -> "worker";
            case RESOURCE_WORKER -> "resource_worker";
            case OFFICIAL -> "official";
            case GUARD -> "guard";
            case NONE -> "none";
        };
    }
    public String getRegionId() { return this.f_19804_.m_135370_(DATA_REGION_ID); }
    public void setRegionId(String regionId) { this.f_19804_.m_135381_(DATA_REGION_ID, regionId); }
    public void setHomePos(int x, int y, int z) {
        this.f_19804_.m_135381_(DATA_HOME_X, x);
        this.f_19804_.m_135381_(DATA_HOME_Y, y);
        this.f_19804_.m_135381_(DATA_HOME_Z, z);
    }
    /**
     * Returns a new array on each call; writing into it does not move the stored position.
     */
    public int[] getHomePos() {
        return new int[]{this.f_19804_.m_135370_(DATA_HOME_X), this.f_19804_.m_135370_(DATA_HOME_Y), this.f_19804_.m_135370_(DATA_HOME_Z)};
    }
    public void setWorkPos(int x, int y, int z) {
        this.f_19804_.m_135381_(DATA_WORK_X, x);
        this.f_19804_.m_135381_(DATA_WORK_Y, y);
        this.f_19804_.m_135381_(DATA_WORK_Z, z);
    }
    public int[] getWorkPos() {
        return new int[]{this.f_19804_.m_135370_(DATA_WORK_X), this.f_19804_.m_135370_(DATA_WORK_Y), this.f_19804_.m_135370_(DATA_WORK_Z)};
    }
    public void setBedInfo(@Nullable BedInfo bedInfo) { this.bedInfo = bedInfo; }
    @Nullable public BedInfo getBedInfo() { return this.bedInfo; }
    public int getMoney() { return this.f_19804_.m_135370_(DATA_MONEY); }
    /**
     * Negative results become zero. For example, removeMoney(50) with 30 held leaves 0 and reports
     * no shortfall, so callers must check getMoney() first if the full amount matters.
     */
    public void setMoney(int money) { this.f_19804_.m_135381_(DATA_MONEY, Math.max(0, money)); }
    public void addMoney(int amount) { setMoney(getMoney() + amount); }
    public void removeMoney(int amount) { setMoney(getMoney() - amount); }
    public int getFoodAmount() { return this.f_19804_.m_135370_(DATA_FOOD_AMOUNT); }
    /**
     * Clamped at zero the same way as money.
     */
    public void setFoodAmount(int amount) { this.f_19804_.m_135381_(DATA_FOOD_AMOUNT, Math.max(0, amount)); }
    public void addFood(int amount) { setFoodAmount(getFoodAmount() + amount); }
    public void removeFood(int amount) { setFoodAmount(getFoodAmount() - amount); }
    public int getAgeDays() { return this.f_19804_.m_135370_(DATA_AGE_DAYS); }
    public void setAgeDays(int ageDays) { this.f_19804_.m_135381_(DATA_AGE_DAYS, Math.max(0, ageDays)); }
    public void addAgeDays(int days) { setAgeDays(getAgeDays() + days); }
    public int getHunger() { return this.f_19804_.m_135370_(DATA_HUNGER); }
    /**
     * Clamped to 0..20. For example, addHunger(8) at 15 gives 20, not 23.
     */
    public void setHunger(int hunger) { this.f_19804_.m_135381_(DATA_HUNGER, Math.max(0, Math.min(20, hunger))); }
    public void addHunger(int amount) { setHunger(getHunger() + amount); }
    public void removeHunger(int amount) { setHunger(getHunger() - amount); }

    /**
     * While a bite is in progress, this only counts down and switches the status back to idle on
     * the last step. Otherwise it asks FoodPolicy for the best food, shrinks that stack by one and
     * adds at least 1 hunger. For example, at hunger 8 with nutrition 5 the result is 13, followed
     * by a 40-call eating period.
     */
    private void tryEatFood() {
        if (eatingTicks > 0) {
            eatingTicks--;
            if (eatingTicks <= 0) {
                setStatusKey("idle");
            }
            return;
        }

        ItemStack food = FoodPolicy.bestFoodToEat(this);
        if (!food.m_41619_()) {
            FoodProperties properties = food.m_41720_().m_41473_();
            // An item without food properties still counts as nutrition 1, and the Math.max below
            // keeps the gain at least 1 even when the reported nutrition is 0.
            int nutrition = properties != null ? properties.m_38744_() : 1;
            food.m_41774_(1);
            // Rewrites the inventory through setInventory with empty stacks removed, so a stack
            // shrunk to nothing no longer appears in the list.
            List<ItemStack> inventory = new ArrayList<>(this.getInventory());
            inventory.removeIf(ItemStack::m_41619_);
            this.setInventory(inventory);
            addHunger(Math.max(1, nutrition));
            setStatusKey("eating");
            eatingTicks = EATING_DURATION;
        }
    }

    /**
     * Returns the cache list itself, not a copy. For that reason the mutators below copy it before
     * editing and hand the result back through setInventory.
     */
    public List<ItemStack> getInventory() {
        if (inventoryCache == null) {
            inventoryCache = tagToList(this.f_19804_.m_135370_(DATA_INVENTORY));
        }
        return inventoryCache;
    }

    /**
     * Stores copies of the non-empty stacks only, so later changes to the caller's list or stacks
     * do not reach the cache. The change is then flushed into DATA_INVENTORY at once.
     */
    public void setInventory(List<ItemStack> inventory) {
        List<ItemStack> copy = new ArrayList<>();
        for (ItemStack stack : inventory) {
            if (!stack.m_41619_()) {
                copy.add(stack.m_41777_());
            }
        }
        this.inventoryCache = copy;
        this.inventoryDirty = true;
        saveInventoryToNBT();
    }

    /**
     * When the key is DATA_INVENTORY, the cache is rebuilt from the tag and the dirty flag
     * cleared, so the list follows the tag whenever this override receives that key.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_INVENTORY.equals(key)) {
            this.inventoryCache = tagToList(this.f_19804_.m_135370_(DATA_INVENTORY));
            this.inventoryDirty = false;
        }
    }

    /**
     * Appends a copy as a new entry without merging it into an existing stack of the same item, so
     * the list can hold several partial stacks of one item.
     */
    public void addItem(ItemStack stack) {
        if (stack.m_41619_()) return;
        List<ItemStack> inventory = new ArrayList<>(getInventory());
        inventory.add(stack.m_41777_());
        setInventory(inventory);
    }

    /**
     * Takes the requested count from matching stacks in list order, comparing them with
     * ItemStack.m_150942_. For example, asking for 10 from stacks of 6 and 7 removes the first
     * stack and leaves 3 in the second. If only 4 match, those 4 are still taken and committed,
     * and the method returns false.
     */
    public boolean removeItem(ItemStack target) {
        if (target.m_41619_()) return false;
        List<ItemStack> inventory = new ArrayList<>(getInventory());
        int remain = target.m_41613_();
        for (int i = 0; i < inventory.size() && remain > 0; i++) {
            ItemStack stack = inventory.get(i);
            if (ItemStack.m_150942_(stack, target)) {
                int take = Math.min(remain, stack.m_41613_());
                stack.m_41774_(take);
                remain -= take;
                if (stack.m_41619_()) {
                    // Decrementing i after the removal keeps the loop from skipping the element
                    // that moves into this index.
                    inventory.remove(i--);
                }
            }
        }
        setInventory(inventory);
        return remain <= 0;
    }

    /**
     * Does nothing unless the cache is dirty. The equality check skips writing an unchanged tag
     * back into the synched data.
     */
    private void saveInventoryToNBT() {
        if (!inventoryDirty || inventoryCache == null) return;
        CompoundTag tag = listToTag(inventoryCache);
        if (!tag.equals(this.f_19804_.m_135370_(DATA_INVENTORY))) {
            this.f_19804_.m_135381_(DATA_INVENTORY, tag);
        }
        this.inventoryDirty = false;
    }

    /**
     * Each stack is written into its own compound under the "Items" list, which is the layout
     * tagToList reads back.
     */
    private CompoundTag listToTag(List<ItemStack> inventory) {
        CompoundTag tag = new CompoundTag();
        ListTag itemList = new ListTag();
        for (ItemStack stack : inventory) {
            CompoundTag itemTag = new CompoundTag();
            stack.m_41739_(itemTag);
            itemList.add(itemTag);
        }
        tag.m_128365_("Items", itemList);
        return tag;
    }

    /**
     * Returns an empty list when "Items" is missing or has another tag type, and skips entries
     * that load as empty stacks.
     */
    private List<ItemStack> tagToList(CompoundTag tag) {
        List<ItemStack> inventory = new ArrayList<>();
        if (tag.m_128425_("Items", 9)) {
            ListTag itemList = tag.m_128437_("Items", 10);
            for (int i = 0; i < itemList.size(); i++) {
                ItemStack stack = ItemStack.m_41712_(itemList.m_128728_(i));
                if (!stack.m_41619_()) {
                    inventory.add(stack);
                }
            }
        }
        return inventory;
    }

    public String getStatus() { return this.f_19804_.m_135370_(DATA_STATUS); }
    public void setStatus(String status) { this.f_19804_.m_135381_(DATA_STATUS, status); }
    /**
     * Wraps the key and arguments with TallaRenText.statusPayload. The hunger and sleep checks
     * compare against payloads built the same way, so the "eating" and "sleeping" statuses must be
     * set through this method to be recognized.
     */
    public void setStatusKey(String key, Object... args) { this.f_19804_.m_135381_(DATA_STATUS, TallaRenText.statusPayload(key, args)); }

    /**
     * Returns immediately when the level's f_46443_ is true. Otherwise it edits the m_6426_ result
     * of the stored tag and writes the whole tag back. It first tries to fold the line into an
     * existing entry from the same day, and only when that fails does it append a new Day/Text
     * entry.
     */
    public void addActivityLog(String key, Object... args) {
        if (this.m_9236_().f_46443_) return;
        CompoundTag tag = this.f_19804_.m_135370_(DATA_ACTIVITY_LOG).m_6426_();
        ListTag entries = tag.m_128437_("Entries", 10);
        int day = currentLogDay();
        String payload = TallaRenText.logPayload(key, args);
        if (mergeActivityLogEntry(entries, day, key, payload)) {
            tag.m_128365_("Entries", entries);
            this.f_19804_.m_135381_(DATA_ACTIVITY_LOG, tag);
            return;
        }
        CompoundTag entry = new CompoundTag();
        entry.m_128405_("Day", day);
        entry.m_128359_("Text", payload);
        entries.add(entry);
        // Removes the oldest entries from the front until at most 300 remain.
        while (entries.size() > MAX_ACTIVITY_LOG_ENTRIES) {
            entries.remove(0);
        }
        trimActivityLogToPageLimit(entries);
        tag.m_128365_("Entries", entries);
        this.f_19804_.m_135381_(DATA_ACTIVITY_LOG, tag);
    }

    /**
     * Drops entries from the front until at most MAX_ACTIVITY_LOG_ENTRIES remain, and returns at
     * once when the list is already within the cap.
     */
    private void trimActivityLogToPageLimit(ListTag entries) {
        if (entries.size() <= MAX_ACTIVITY_LOG_ENTRIES) {
            return;
        }
        while (entries.size() > MAX_ACTIVITY_LOG_ENTRIES) {
            entries.remove(0);
        }
    }

    /**
     * Returns false at once when the incoming payload is not a mergeable kind. Otherwise it scans
     * from the newest entry back, looking only at entries from the same day. The first one with
     * the same key and item id gets the amounts and money summed. For example, harvesting 5 wheat
     * and then 3 wheat on one day leaves a single "8 wheat" entry.
     */
    private boolean mergeActivityLogEntry(ListTag entries, int day, String key, String payload) {
        ActivityLogMerge incoming = ActivityLogMerge.from(key, payload);
        if (incoming == null) {
            return false;
        }
        for (int i = entries.size() - 1; i >= 0; i--) {
            CompoundTag entry = entries.m_128728_(i);
            if (entry.m_128451_("Day") != day) {
                continue;
            }
            ActivityLogMerge existing = ActivityLogMerge.fromPayload(entry.m_128461_("Text"));
            if (existing == null || !existing.canMergeWith(incoming)) {
                continue;
            }
            entry.m_128359_("Text", existing.merge(incoming).toPayload());
            // Removing the merged entry and appending it again moves it to the end, so the updated
            // line reads as the newest.
            entries.remove(i);
            entries.add(entry);
            return true;
        }
        return false;
    }

    /**
     * The parsed form of a log payload of the shape "log.tallaren.<key>|item|amount", with a
     * fourth money field for "bought" and "sold". Only these five keys parse; every other key is
     * left unmerged.
     */
    private record ActivityLogMerge(String key, String itemId, int amount, int money) {
        /**
         * Yields null unless the payload parses and its key matches the key the caller logged
         * with.
         */
        private static ActivityLogMerge from(String key, String payload) {
            ActivityLogMerge merge = fromPayload(payload);
            return merge != null && merge.key.equals(key) ? merge : null;
        }

        private static ActivityLogMerge fromPayload(String payload) {
            // The limit of -1 keeps trailing empty fields, so the exact part counts checked below
            // are reliable.
            String[] parts = payload.split("\\|", -1);
            if (parts.length < 3 || !parts[0].startsWith("log.tallaren.")) {
                return null;
            }
            String key = parts[0].substring("log.tallaren.".length());
            return switch (key) {
                case "harvested", "crafted", "resource_produced" -> parseTwoArg(key, parts);
                case "bought", "sold" -> parseThreeArg(key, parts);
                default -> null;
            };
        }

        /**
         * Two-argument kinds need exactly three parts, and their money is fixed at 0.
         */
        private static ActivityLogMerge parseTwoArg(String key, String[] parts) {
            if (parts.length != 3) return null;
            Integer amount = parseInt(parts[2]);
            return amount == null ? null : new ActivityLogMerge(key, parts[1], amount, 0);
        }

        /**
         * Trade kinds need exactly four parts with both numbers valid; otherwise the entry is not
         * merged.
         */
        private static ActivityLogMerge parseThreeArg(String key, String[] parts) {
            if (parts.length != 4) return null;
            Integer amount = parseInt(parts[2]);
            Integer money = parseInt(parts[3]);
            return amount == null || money == null ? null : new ActivityLogMerge(key, parts[1], amount, money);
        }

        /**
         * Non-numeric text turns into null, which makes the payload unmergeable instead of
         * throwing.
         */
        private static Integer parseInt(String value) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }

        /**
         * Entries merge only when both the key and the item id match; for example, a "bought"
         * entry never combines with a "sold" one.
         */
        private boolean canMergeWith(ActivityLogMerge other) {
            return key.equals(other.key) && itemId.equals(other.itemId);
        }

        /**
         * Money stays 0 for two-argument kinds because both sides carry 0.
         */
        private ActivityLogMerge merge(ActivityLogMerge other) {
            return new ActivityLogMerge(key, itemId, amount + other.amount, money + other.money);
        }

        /**
         * The payload is rebuilt with the same argument count that was parsed, so a merged entry
         * can be parsed and merged again later.
         */
        private String toPayload() {
            return switch (key) {
                case "harvested", "crafted", "resource_produced" -> TallaRenText.logPayload(key, itemId, amount);
                case "bought", "sold" -> TallaRenText.logPayload(key, itemId, amount, money);
                default -> TallaRenText.logPayload(key, itemId, amount);
            };
        }
    }

    /**
     * Returns the entries in stored order, oldest first, with each text payload turned into a
     * Component by TallaRenText.activityLog.
     */
    public List<ActivityLogEntry> getActivityLogEntries() {
        List<ActivityLogEntry> entries = new ArrayList<>();
        CompoundTag tag = this.f_19804_.m_135370_(DATA_ACTIVITY_LOG);
        ListTag list = tag.m_128437_("Entries", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            entries.add(new ActivityLogEntry(entry.m_128451_("Day"), TallaRenText.activityLog(entry.m_128461_("Text"))));
        }
        return entries;
    }

    /**
     * A null summary is stored as the empty string, which hasOfflineSummary reads as "no summary".
     */
    public void setOfflineSummary(@Nullable Component summary) {
        this.f_19804_.m_135381_(DATA_OFFLINE_SUMMARY, summary == null ? "" : Component.Serializer.m_130703_(summary));
    }

    public boolean hasOfflineSummary() {
        return !this.f_19804_.m_135370_(DATA_OFFLINE_SUMMARY).isBlank();
    }

    /**
     * Returns an empty Component both for a blank string and for JSON that deserializes to null.
     */
    public Component getOfflineSummary() {
        String summaryJson = this.f_19804_.m_135370_(DATA_OFFLINE_SUMMARY);
        if (summaryJson == null || summaryJson.isBlank()) {
            return Component.m_237119_();
        }
        Component summary = Component.Serializer.m_130701_(summaryJson);
        return summary == null ? Component.m_237119_() : summary;
    }

    /**
     * Keeps the stored type; an id with no stored entry goes through RelationshipType.fromString
     * of its empty Type.
     */
    public void setRelationship(UUID entityId, String name, int value) {
        setRelationship(entityId, name, value, getRelationshipType(entityId));
    }

    /**
     * Clamps the value to -100..100 and normalizes the type. The name falls back to the UUID
     * string when it is null or blank. The whole entry is replaced, and the capacity is then
     * trimmed while this id is kept. For example, a value of 150 is stored as 100, and an
     * auto-managed type then becomes FRIEND.
     */
    public void setRelationship(UUID entityId, String name, int value, RelationshipType type) {
        if (entityId == null) return;
        int clampedValue = Math.max(-100, Math.min(100, value));
        RelationshipType normalizedType = normalizeRelationshipType(type, clampedValue);
        CompoundTag relationships = this.f_19804_.m_135370_(DATA_RELATIONSHIPS).m_6426_();
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Name", name != null && !name.isBlank() ? name : entityId.toString());
        entry.m_128405_("Value", clampedValue);
        entry.m_128359_("Type", normalizedType.id());
        relationships.m_128365_(entityId.toString(), entry);
        trimRelationshipCapacity(relationships, entityId.toString());
        this.f_19804_.m_135381_(DATA_RELATIONSHIPS, relationships);
    }

    /**
     * An id with no entry reads Value 0, so the first addRelationship(id, name, 15) stores 15.
     */
    public void addRelationship(UUID entityId, String name, int delta) {
        setRelationship(entityId, name, getRelationshipValue(entityId) + delta);
    }

    /**
     * A missing entry reads as an empty compound, so the result is 0.
     */
    public int getRelationshipValue(UUID entityId) {
        if (entityId == null) return 0;
        CompoundTag relationships = this.f_19804_.m_135370_(DATA_RELATIONSHIPS);
        CompoundTag entry = relationships.m_128469_(entityId.toString());
        return entry.m_128451_("Value");
    }

    public RelationshipType getRelationshipType(UUID entityId) {
        if (entityId == null) return RelationshipType.STRANGER;
        CompoundTag relationships = this.f_19804_.m_135370_(DATA_RELATIONSHIPS);
        CompoundTag entry = relationships.m_128469_(entityId.toString());
        return RelationshipType.fromString(entry.m_128461_("Type"));
    }

    /**
     * The stored name and value are reused and the result goes through setRelationship. An
     * auto-managed type can therefore be replaced by what the value dictates, and the capacity
     * trim applies.
     */
    public void setRelationshipType(UUID entityId, RelationshipType type) {
        if (entityId == null) return;
        CompoundTag relationships = this.f_19804_.m_135370_(DATA_RELATIONSHIPS);
        CompoundTag entry = relationships.m_128469_(entityId.toString());
        setRelationship(entityId, entry.m_128461_("Name"), entry.m_128451_("Value"), type);
    }

    /**
     * Writes only "Type": there is no clamping, no normalization and no capacity trim, and the
     * other fields of the entry are kept. A null type is stored as STRANGER. For an unknown id
     * this creates an entry holding only "Type".
     */
    public void setRelationshipTypeForced(UUID entityId, RelationshipType type) {
        if (entityId == null) return;
        CompoundTag relationships = this.f_19804_.m_135370_(DATA_RELATIONSHIPS).m_6426_();
        CompoundTag entry = relationships.m_128469_(entityId.toString()).m_6426_();
        entry.m_128359_("Type", (type == null ? RelationshipType.STRANGER : type).id());
        relationships.m_128365_(entityId.toString(), entry);
        this.f_19804_.m_135381_(DATA_RELATIONSHIPS, relationships);
    }

    /**
     * Scans every stored entry and returns true on the first whose parsed Type equals the given
     * one.
     */
    public boolean hasRelationshipType(RelationshipType type) {
        if (type == null) return false;
        CompoundTag relationships = this.f_19804_.m_135370_(DATA_RELATIONSHIPS);
        for (String key : relationships.m_128431_()) {
            if (RelationshipType.fromString(relationships.m_128469_(key).m_128461_("Type")) == type) {
                return true;
            }
        }
        return false;
    }

    public RelationshipTier getRelationshipTier(UUID entityId) {
        return RelationshipTier.fromValue(getRelationshipValue(entityId));
    }

    /**
     * Keys that do not parse as a UUID are skipped. The list is sorted by stored name, and the
     * tier is recomputed from each value.
     */
    public List<RelationshipEntry> getRelationshipEntries() {
        CompoundTag relationships = this.f_19804_.m_135370_(DATA_RELATIONSHIPS);
        List<RelationshipEntry> entries = new ArrayList<>();
        for (String key : relationships.m_128431_()) {
            UUID id;
            try {
                id = UUID.fromString(key);
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            CompoundTag entry = relationships.m_128469_(key);
            int value = entry.m_128451_("Value");
            entries.add(new RelationshipEntry(
                    id,
                    entry.m_128461_("Name"),
                    value,
                    RelationshipType.fromString(entry.m_128461_("Type")),
                    RelationshipTier.fromValue(value)
            ));
        }
        entries.sort(Comparator.comparing(RelationshipEntry::name));
        return entries;
    }

    /**
     * Types that are not auto-managed are returned unchanged. Auto-managed ones become FRIEND at
     * 30 or more and STRANGER at 9 or less, and keep their current type from 10 to 29. For
     * example, 35 gives FRIEND, a later drop to 20 keeps FRIEND, and 5 gives STRANGER.
     */
    private RelationshipType normalizeRelationshipType(RelationshipType type, int value) {
        RelationshipType current = type == null ? RelationshipType.STRANGER : type;
        if (!current.isAutoManaged()) {
            return current;
        }
        if (value >= 30) {
            return RelationshipType.FRIEND;
        }
        if (value <= 9) {
            return RelationshipType.STRANGER;
        }
        return current;
    }

    /**
     * The capacity comes from PersonalityProfile.friendCapacity(). While the map is over capacity,
     * the entry with the lowest value, other than the protected key, is removed; on a tie, the
     * first one seen in key iteration goes. For example, at capacity 3 with values 50, -20 and 10
     * plus a new entry, the -20 entry is removed.
     */
    private void trimRelationshipCapacity(CompoundTag relationships, String protectedKey) {
        int capacity = PersonalityProfile.of(this).friendCapacity();
        while (relationships.m_128431_().size() > capacity) {
            String removeKey = null;
            int lowestValue = Integer.MAX_VALUE;
            for (String key : relationships.m_128431_()) {
                if (key.equals(protectedKey)) {
                    continue;
                }
                int value = relationships.m_128469_(key).m_128451_("Value");
                if (removeKey == null || value < lowestValue) {
                    removeKey = key;
                    lowestValue = value;
                }
            }
            // Only the protected entry is left to consider, so the loop stops even if the map is
            // still over capacity.
            if (removeKey == null) {
                return;
            }
            relationships.m_128473_(removeKey);
        }
    }

    /**
     * Gives a 1-based day index from the level's m_46468_ value over 24000; for example, 30000
     * gives day 2.
     */
    private int currentLogDay() {
        return (int) (this.m_9236_().m_46468_() / 24000L) + 1;
    }

    public Memory getMemory() { return memory; }
    public PlanExecutor getPlanExecutor() { return planExecutor; }
    public boolean isInDanger() { return this.m_21188_() != null && this.f_19797_ - this.m_21213_() < 100; }
    /**
     * Uses the same threshold of 10 at which handleHungerLogic starts eating.
     */
    public boolean isHungry() { return getHunger() < 10; }
    public boolean hasBreadInInventory() { return FoodPolicy.hasFood(this); }

    /**
     * Counts only single stacks: it needs one stack with at least 16 of Items.f_42405_. Two stacks
     * of 10 therefore return false.
     */
    public boolean hasCrops() {
        for (ItemStack stack : getInventory()) {
            if (!stack.m_41619_() && stack.m_41720_() == Items.f_42405_ && stack.m_41613_() >= 16) return true;
        }
        return false;
    }

    /**
     * Returns false while the work position is unset (y of -1). Otherwise it scans an 11 by 11
     * square at the work y, centered on the work position. It returns true on the first CropBlock
     * that passes m_52307_, or on a Blocks.f_50093_ block whose block above passes m_60795_ while
     * seeds are held.
     */
    public boolean hasFarmWork() {
        int[] workPos = getWorkPos();
        if (workPos[1] == -1) return false;
        BlockPos farmPos = new BlockPos(workPos[0], workPos[1], workPos[2]);
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                BlockPos pos = farmPos.m_7918_(x, 0, z);
                BlockState state = this.m_9236_().m_8055_(pos);
                Block block = state.m_60734_();
                if (block instanceof CropBlock crop && crop.m_52307_(state)) return true;
                if (block == Blocks.f_50093_) {
                    BlockPos above = pos.m_7494_();
                    if (this.m_9236_().m_8055_(above).m_60795_() && hasSeeds()) return true;
                }
            }
        }
        return false;
    }

    private boolean hasSeeds() {
        for (ItemStack stack : getInventory()) {
            if (!stack.m_41619_() && stack.m_41720_() == Items.f_42404_ && stack.m_41613_() > 0) return true;
        }
        return false;
    }

    /**
     * Sums raw item counts and compares them with 27 * 64 = 1728, whatever each item's stack limit
     * is.
     */
    public boolean isInventoryFull() {
        int totalCount = 0;
        for (ItemStack stack : getInventory()) totalCount += stack.m_41613_();
        return totalCount >= 27 * 64;
    }

    public boolean hasTarget() { return this.m_5448_() != null; }
    /**
     * An empty path makes this getter roll a skin and write it into the synched data, so a read
     * can change state.
     */
    public String getSkinPath() {
        String skinPath = this.f_19804_.m_135370_(SKIN_PATH);
        if (skinPath.isEmpty()) {
            refreshSkinPath();
            skinPath = this.f_19804_.m_135370_(SKIN_PATH);
        }
        return skinPath;
    }
    public void setSkinPath(String skinPath) {
        this.f_19804_.m_135381_(SKIN_PATH, skinPath);
    }
    public boolean isNeedSellToday() { return needSellToday; }
    public void setNeedSellToday(boolean needSellToday) { this.needSellToday = needSellToday; }
    public boolean hasCheckedContainerToday() { return hasCheckedContainerToday; }
    public void setCheckedContainerToday(boolean checked) { this.hasCheckedContainerToday = checked; }
    public boolean hasTradedToday() { return hasTradedToday; }
    public void setTradedToday(boolean tradedToday) { this.hasTradedToday = tradedToday; }
    public int getWorkshopBuyTripsToday() { return workshopBuyTripsToday; }
    public void incrementWorkshopBuyTripsToday() { workshopBuyTripsToday++; }
    public int getWorkshopSellTripsToday() { return workshopSellTripsToday; }
    public void incrementWorkshopSellTripsToday() { workshopSellTripsToday++; }
    public boolean isNeedBuySeedsToday() { return needBuySeedsToday; }
    public void setNeedBuySeedsToday(boolean needBuySeedsToday) { this.needBuySeedsToday = needBuySeedsToday; }
    public boolean isNeedBuyBreadToday() { return needBuyBreadToday; }
    public void setNeedBuyBreadToday(boolean needBuyBreadToday) { this.needBuyBreadToday = needBuyBreadToday; }
    /**
     * Returns the live list, so callers' edits apply directly. setShoppingList stores a copy
     * instead.
     */
    public List<String> getShoppingList() { return shoppingList; }
    public void setShoppingList(List<String> shoppingList) { this.shoppingList = new ArrayList<>(shoppingList); }
    /**
     * Adds the item only if it is absent, which keeps each entry unique.
     */
    public void addToShoppingList(String item) { if (!shoppingList.contains(item)) shoppingList.add(item); }
    public void removeFromShoppingList(String item) { shoppingList.remove(item); }
    public boolean hasShoppingList() { return !shoppingList.isEmpty(); }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(getSteveName());
    }

    public void setHomeBlockPos(@Nullable BlockPos pos) { this.homeBlockPos = pos; }
    public BlockPos getHomeBlockPos() { return this.homeBlockPos; }

    /**
     * Flushes any pending inventory change first, so DATA_INVENTORY matches the cache that is
     * about to be written. The log and relationship tags are saved as m_6426_ results of the
     * synched values. Home block coordinates are written only when set.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        saveInventoryToNBT();
        tag.m_128359_("SteveName", getSteveName());
        tag.m_128359_("Gender", getGender());
        tag.m_128359_("Profession", getProfession());
        tag.m_128359_("Personality", getPersonality());
        Personality personality = getPersonalityType();
        tag.m_128350_("PersonalitySociability", personality.sociability());
        tag.m_128350_("PersonalityGenerosity", personality.generosity());
        tag.m_128350_("PersonalityIntelligence", personality.intelligence());
        tag.m_128350_("PersonalityDiligence", personality.diligence());
        tag.m_128350_("PersonalityRiskTolerance", personality.riskTolerance());
        tag.m_128359_("RegionId", getRegionId());
        tag.m_128385_("HomePos", getHomePos());
        tag.m_128385_("WorkPos", getWorkPos());
        if (bedInfo != null) tag.m_128365_("BedInfo", bedInfo.save());
        tag.m_128405_("Money", getMoney());
        tag.m_128405_("FoodAmount", getFoodAmount());
        tag.m_128405_("Hunger", getHunger());
        tag.m_128405_("AgeDays", getAgeDays());
        tag.m_128365_("Inventory", listToTag(getInventory()));
        tag.m_128359_("Status", getStatus());
        tag.m_128365_("ActivityLog", this.f_19804_.m_135370_(DATA_ACTIVITY_LOG).m_6426_());
        tag.m_128359_("OfflineSummary", this.f_19804_.m_135370_(DATA_OFFLINE_SUMMARY));
        tag.m_128365_("Relationships", this.f_19804_.m_135370_(DATA_RELATIONSHIPS).m_6426_());
        tag.m_128359_("SkinPath", getSkinPath());
        tag.m_128356_("LastDailyResetDay", lastDailyResetDay);
        tag.m_128405_("WorkshopBuyTripsToday", workshopBuyTripsToday);
        tag.m_128405_("WorkshopSellTripsToday", workshopSellTripsToday);
        if (homeBlockPos != null) {
            tag.m_128405_("HomeBlockX", homeBlockPos.m_123341_());
            tag.m_128405_("HomeBlockY", homeBlockPos.m_123342_());
            tag.m_128405_("HomeBlockZ", homeBlockPos.m_123343_());
        }
        tag.m_128379_("IsSleeping", this.m_5803_());
        // Each shopping item is stored as a compound holding one "Item" string, which is the
        // layout m_7378_ reads.
        ListTag shoppingListTag = new ListTag();
        for (String item : shoppingList) {
            CompoundTag itemTag = new CompoundTag();
            itemTag.m_128359_("Item", item);
            shoppingListTag.add(itemTag);
        }
        tag.m_128365_("ShoppingList", shoppingListTag);
    }

    /**
     * Sets loadingFromNbt for the whole restore so setProfession writes no log line. Gender is
     * restored before SkinPath because setGender rolls a new skin.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        loadingFromNbt = true;
        if (tag.m_128441_("SteveName")) setSteveName(tag.m_128461_("SteveName"));
        if (tag.m_128441_("Gender")) setGender(tag.m_128461_("Gender"));
        // Restoring the profession also rebuilds the goals through setProfession.
        if (tag.m_128441_("Profession")) setProfession(tag.m_128461_("Profession"));
        // If any trait key is present, the saved traits are used and each missing one comes from
        // the Personality named by the saved id, or by "custom" when no id is saved. With only an
        // id, that Personality is used; with neither, a random one is rolled.
        if (tag.m_128441_("PersonalitySociability") || tag.m_128441_("PersonalityGenerosity")
                || tag.m_128441_("PersonalityIntelligence") || tag.m_128441_("PersonalityDiligence")
                || tag.m_128441_("PersonalityRiskTolerance")) {
            String template = tag.m_128441_("Personality") ? tag.m_128461_("Personality") : "custom";
            Personality fallback = Personality.fromString(template);
            setPersonalityProfile(new Personality(
                    tag.m_128441_("PersonalitySociability") ? tag.m_128457_("PersonalitySociability") : fallback.sociability(),
                    tag.m_128441_("PersonalityGenerosity") ? tag.m_128457_("PersonalityGenerosity") : fallback.generosity(),
                    tag.m_128441_("PersonalityIntelligence") ? tag.m_128457_("PersonalityIntelligence") : fallback.intelligence(),
                    tag.m_128441_("PersonalityDiligence") ? tag.m_128457_("PersonalityDiligence") : fallback.diligence(),
                    tag.m_128441_("PersonalityRiskTolerance") ? tag.m_128457_("PersonalityRiskTolerance") : fallback.riskTolerance(),
                    template
            ));
        } else if (tag.m_128441_("Personality")) {
            setPersonalityProfile(Personality.fromString(tag.m_128461_("Personality")));
        } else {
            setPersonalityProfile(Personality.random());
        }
        if (tag.m_128441_("RegionId")) setRegionId(tag.m_128461_("RegionId"));
        if (tag.m_128441_("HomePos")) {
            int[] homePos = tag.m_128465_("HomePos");
            if (homePos.length == 3) setHomePos(homePos[0], homePos[1], homePos[2]);
        }
        if (tag.m_128441_("WorkPos")) {
            int[] workPos = tag.m_128465_("WorkPos");
            if (workPos.length == 3) setWorkPos(workPos[0], workPos[1], workPos[2]);
        }
        if (tag.m_128425_("BedInfo", 10)) setBedInfo(BedInfo.load(tag.m_128469_("BedInfo")));
        else setBedInfo(null);
        // Absent number keys read as 0, so money and food default to 0. Hunger and age give their
        // own defaults below.
        setMoney(tag.m_128451_("Money"));
        setFoodAmount(tag.m_128451_("FoodAmount"));
        setHunger(tag.m_128441_("Hunger") ? tag.m_128451_("Hunger") : 20);
        setAgeDays(tag.m_128441_("AgeDays") ? tag.m_128451_("AgeDays") : 0);
        setStatus(tag.m_128461_("Status"));
        // A missing or wrongly typed log or relationship tag is replaced with an empty compound
        // instead of keeping the previous value.
        if (tag.m_128425_("ActivityLog", 10)) this.f_19804_.m_135381_(DATA_ACTIVITY_LOG, tag.m_128469_("ActivityLog"));
        else this.f_19804_.m_135381_(DATA_ACTIVITY_LOG, new CompoundTag());
        this.f_19804_.m_135381_(DATA_OFFLINE_SUMMARY, tag.m_128461_("OfflineSummary"));
        if (tag.m_128425_("Relationships", 10)) this.f_19804_.m_135381_(DATA_RELATIONSHIPS, tag.m_128469_("Relationships"));
        else this.f_19804_.m_135381_(DATA_RELATIONSHIPS, new CompoundTag());
        // The tag and the cache are set together and the dirty flag is cleared, so nothing is
        // flushed again until a later setInventory.
        if (tag.m_128425_("Inventory", 10)) {
            CompoundTag inventoryTag = tag.m_128469_("Inventory");
            this.f_19804_.m_135381_(DATA_INVENTORY, inventoryTag);
            inventoryCache = tagToList(inventoryTag);
            inventoryDirty = false;
        } else {
            inventoryCache = new ArrayList<>();
            this.f_19804_.m_135381_(DATA_INVENTORY, listToTag(inventoryCache));
        }
        // Without a saved path, a new skin is rolled from the restored gender.
        if (tag.m_128441_("SkinPath")) setSkinPath(tag.m_128461_("SkinPath"));
        else refreshSkinPath();
        // When the key is absent, the field keeps its current value, which is Long.MIN_VALUE for a
        // freshly built entity.
        if (tag.m_128441_("LastDailyResetDay")) lastDailyResetDay = tag.m_128454_("LastDailyResetDay");
        workshopBuyTripsToday = tag.m_128451_("WorkshopBuyTripsToday");
        workshopSellTripsToday = tag.m_128451_("WorkshopSellTripsToday");
        // Read only when "HomeBlockX" is present; otherwise homeBlockPos keeps its current value.
        if (tag.m_128441_("HomeBlockX")) {
            homeBlockPos = new BlockPos(tag.m_128451_("HomeBlockX"), tag.m_128451_("HomeBlockY"), tag.m_128451_("HomeBlockZ"));
        }
        // Entries without an "Item" key are skipped. A missing or wrongly typed list leaves an
        // empty shopping list.
        if (tag.m_128425_("ShoppingList", 9)) {
            ListTag shoppingListTag = tag.m_128437_("ShoppingList", 10);
            List<String> loaded = new ArrayList<>();
            for (int i = 0; i < shoppingListTag.size(); i++) {
                CompoundTag itemTag = shoppingListTag.m_128728_(i);
                if (itemTag.m_128441_("Item")) loaded.add(itemTag.m_128461_("Item"));
            }
            shoppingList = loaded;
        } else {
            shoppingList = new ArrayList<>();
        }
        // Cleared last so that every setter call above counts as loading.
        loadingFromNbt = false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.3);
    }

    /**
     * super runs first. The early return when the level's f_46443_ is true keeps the brain, plans,
     * daily logic, hunger and inventory flushing on the other side only.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        // Spread brain updates across entities by offsetting with the entity id
        if (++aiTickCounter % AI_TICK_INTERVAL == Math.floorMod(this.m_19879_(), AI_TICK_INTERVAL)) {
            Brain.tick(this);
        }
        // The plan executor, time logic, hunger and status reporter run on every server-side call;
        // only the brain is staggered.
        getPlanExecutor().tick(this);
        handleTimeBasedLogic();
        handleHungerLogic();
        AIStatusReporter.tick(this);

        // Writes any inventory change that is still pending on every twentieth f_19797_ value.
        if (this.f_19797_ % 20 == 0) {
            saveInventoryToNBT();
        }
    }

    /**
     * Splits m_46468_ into a day index and a time within the day. The reset runs once per day
     * index and only while the time is below 12000, so an entity that first ticks at time 15000
     * waits for the next day. For example, 50000 gives day 2 at time 2000, which resets but is
     * past the 1200 morning window.
     */
    private void handleTimeBasedLogic() {
        long dayTime = this.m_9236_().m_46468_();
        long currentTime = dayTime % 24000;
        long currentDay = dayTime / 24000;
        if (currentTime < 12000 && lastDailyResetDay != currentDay) {
            resetDailyTasks();
            lastDailyResetDay = currentDay;
        }
        // The morning routine runs on every call while the time is below 1200, not just once.
        if (currentTime < 1200) {
            handleMorningRoutine();
        }
    }

    /**
     * Until hasCheckedContainerToday is set, each morning call wakes the entity and shows idle
     * whenever the plan executor has nothing to do.
     */
    private void handleMorningRoutine() {
        if (!hasCheckedContainerToday) {
            wakeUpIfSleeping();
            if (planExecutor.isIdle()) setStatusKey("idle");
        }
    }

    /**
     * Acts when m_5803_ is true or the pose is SLEEPING. It calls m_5796_, forces the STANDING
     * pose, calls m_6210_ and broadcasts event byte 47. Any exception from these steps is
     * swallowed.
     */
    private void wakeUpIfSleeping() {
        if (this.m_5803_() || this.m_20089_() == Pose.SLEEPING) {
            try {
                if (this.m_5803_()) this.m_5796_();
                if (this.m_20089_() != Pose.STANDING) {
                    this.m_20124_(Pose.STANDING);
                    this.m_6210_();
                    this.m_9236_().m_7605_(this, (byte) 47);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Does nothing while resting. Otherwise hunger drops by 1 on each f_19797_ that is a multiple
     * of 800, and food is eaten while a bite is counting down or while hunger is below 10 and the
     * status is not already eating. At zero hunger, 1.0 damage is applied on every tenth f_19797_.
     */
    private void handleHungerLogic() {
        if (isRestingForHunger()) return;

        if (this.f_19797_ % 800 == 0) removeHunger(1);
        if (eatingTicks > 0 || (getHunger() < 10 && !TallaRenText.statusPayload("eating").equals(getStatus()))) tryEatFood();
        if (getHunger() <= 0 && this.f_19797_ % 10 == 0) this.m_6469_(this.m_269291_().m_269064_(), 1.0F);
    }

    /**
     * Any one of three signs counts as resting: m_5803_, the SLEEPING pose, or a status equal to
     * the "sleeping" payload.
     */
    private boolean isRestingForHunger() {
        return this.m_5803_()
                || this.m_20089_() == Pose.SLEEPING
                || TallaRenText.statusPayload("sleeping").equals(getStatus());
    }

    /**
     * The first reset, seen as Long.MIN_VALUE, adds no age. Every later one adds a day before the
     * per-day flags and trip counters are cleared.
     */
    private void resetDailyTasks() {
        if (lastDailyResetDay != Long.MIN_VALUE) addAgeDays(1);
        shoppingList.clear();
        needSellToday = false;
        needBuySeedsToday = false;
        needBuyBreadToday = false;
        hasCheckedContainerToday = false;
        hasTradedToday = false;
        workshopBuyTripsToday = 0;
        workshopSellTripsToday = 0;
    }

    /**
     * Only the main hand is handled. When player.m_6144_() is true and the held item is food, the
     * entity is fed on the server, and SUCCESS is returned on both sides. Otherwise the client
     * returns SUCCESS without opening anything, and the server opens EntityInteractionMenu.
     */
    public InteractionResult handleRightClick(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        if (player.m_6144_() && FoodPolicy.isFood(held)) {
            if (!this.m_9236_().f_46443_) {
                feedFromPlayer(player, held);
            }
            return InteractionResult.SUCCESS;
        }
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        SteveEntity self = this;
        // The player is cast to ServerPlayer, which this branch relies on because it runs only
        // where f_46443_ is false.
        NetworkHooks.openScreen((ServerPlayer) player, new MenuProvider() {
            @Override
            public Component m_5446_() {
                // The title prefers the m_7770_ name when one is set and falls back to the stored
                // Steve name.
                return self.m_7770_() != null ? self.m_7770_() : Component.m_237113_(self.getSteveName());
            }

            @Override
            public AbstractContainerMenu m_7208_(int id, Inventory inv, Player menuPlayer) {
                return new EntityInteractionMenu(id, inv, self);
            }
        }, buf -> buf.writeInt(self.m_19879_()));
        return InteractionResult.SUCCESS;
    }

    /**
     * Non-food and empty stacks are ignored. At 20 hunger, only a "full" message is sent.
     * Otherwise at least 1 hunger is restored, and the reported gain is the clamped one: for
     * example, hunger 17 with nutrition 6 ends at 20 and reports 3.
     */
    private void feedFromPlayer(Player player, ItemStack foodStack) {
        if (foodStack.m_41619_() || !FoodPolicy.isFood(foodStack)) {
            return;
        }
        if (getHunger() >= 20) {
            player.m_5661_(Component.m_237110_("message.tallaren.entity_feed.full", getSteveName()), true);
            return;
        }
        FoodProperties food = foodStack.m_41720_().m_41473_();
        int nutrition = food != null ? food.m_38744_() : 0;
        int restored = Math.max(1, nutrition);
        int before = getHunger();
        addHunger(restored);
        // Read the name before shrinking, an emptied stack reports air
        String foodName = foodStack.m_41720_().m_41466_().getString();
        // The stack is shrunk only when the f_35937_ flag of the player's abilities is false.
        if (!player.m_150110_().f_35937_) {
            foodStack.m_41774_(1);
        }
        player.m_5661_(Component.m_237110_("message.tallaren.entity_feed.success", getSteveName(), getHunger() - before), true);
        // Logs the player's name, the food name and the actual hunger gained, and the line appears
        // only where addActivityLog writes.
        addActivityLog("player_fed", player.m_36316_().getName(), foodName, getHunger() - before);
    }

    /**
     * Every interaction goes through handleRightClick.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return handleRightClick(player, hand);
    }

    /**
     * Picks a uniformly random entry from the list for the current gender. The length check keeps
     * an empty array from being indexed.
     */
    private void refreshSkinPath() {
        String[] skins = "男".equals(getGender()) ? MALE_SKINS : FEMALE_SKINS;
        if (skins.length > 0) {
            this.f_19804_.m_135381_(SKIN_PATH, skins[(int) (Math.random() * skins.length)]);
        }
    }
}
