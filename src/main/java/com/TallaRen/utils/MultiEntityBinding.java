/*
 * Keeps an ordered, duplicate-free list of bound entity UUIDs with a matching display name for
 * each, limited by a capacity that is clamped to 1..16 everywhere except setStrictCapacity, which
 * allows 0. Entity lookups scan the level's entities inside a search box and keep those whose UUID
 * is bound. That result is cached per level and game time, and each change to the bound list
 * clears the cache. nextSteve uses nextIndex to rotate through the binding order, so repeated
 * calls hand out different bound Steves. load and save round-trip the list and the capacity
 * through an NBT compound under caller-chosen keys.
 */
package com.TallaRen.utils;

import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 多实体绑定辅助类，支持绑定一个或多个同类型实体。
 */
public class MultiEntityBinding {
    /**
     * Bounds applied when clamping capacity; only setStrictCapacity may go lower, down to 0.
     */
    private static final int MIN_CAPACITY = 1;
    private static final int MAX_CAPACITY = 16;

    /**
     * uuids and names are parallel lists: every add and remove touches both at the same index, so
     * names.get(i) always labels uuids.get(i).
     */
    private final List<UUID> uuids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private int capacity = MIN_CAPACITY;
    /**
     * Index in uuids where nextSteve begins its next search; it is reset to 0 when a removal
     * leaves it past the end.
     */
    private int nextIndex = 0;
    private Level cachedLevel = null;
    /**
     * Long.MIN_VALUE marks "nothing cached", so a tick comparison can never match it.
     */
    private long cachedEntitiesTick = Long.MIN_VALUE;
    private List<Entity> cachedEntities = List.of();

    public MultiEntityBinding() {
    }

    public MultiEntityBinding(int capacity) {
        // Clamped into range, e.g. 0 becomes 1 and 40 becomes 16.
        this.capacity = Math.max(MIN_CAPACITY, Math.min(MAX_CAPACITY, capacity));
    }

    /**
     * Refuses null, an already bound UUID, or a full binding; a null or blank name is stored as
     * "Unknown".
     */
    public boolean add(UUID uuid, String name) {
        if (uuid == null || uuids.contains(uuid) || uuids.size() >= capacity) {
            return false;
        }
        uuids.add(uuid);
        names.add(name == null || name.isBlank() ? "Unknown" : name);
        invalidateCache();
        return true;
    }

    public UUID removeLast() {
        if (uuids.isEmpty()) {
            return null;
        }
        int index = uuids.size() - 1;
        UUID removed = uuids.remove(index);
        names.remove(index);
        // Example: three bound with nextIndex 2; removing the last leaves size 2, so nextIndex
        // wraps to 0.
        if (nextIndex >= uuids.size()) {
            nextIndex = 0;
        }
        invalidateCache();
        return removed;
    }

    public boolean remove(UUID uuid) {
        // Nulls are never stored, so a null argument finds index -1 and returns false.
        int index = uuids.indexOf(uuid);
        if (index < 0) {
            return false;
        }
        uuids.remove(index);
        names.remove(index);
        if (nextIndex >= uuids.size()) {
            nextIndex = 0;
        }
        invalidateCache();
        return true;
    }

    public boolean contains(UUID uuid) {
        return uuid != null && uuids.contains(uuid);
    }

    public int indexOf(UUID uuid) {
        return uuid == null ? -1 : uuids.indexOf(uuid);
    }

    public boolean hasRoom() {
        return uuids.size() < capacity;
    }

    public int size() {
        return uuids.size();
    }

    public boolean isEmpty() {
        return uuids.isEmpty();
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        // Never drops below the current count, e.g. 5 bound and setCapacity(2) gives max(2, 5) =
        // 5.
        this.capacity = Math.max(MIN_CAPACITY, Math.min(MAX_CAPACITY, Math.max(capacity, uuids.size())));
    }

    public void setStrictCapacity(int capacity) {
        // May go below the current count: entries are kept, but add refuses until enough are
        // removed, e.g. 3 bound with strict capacity 1.
        this.capacity = Math.max(0, Math.min(MAX_CAPACITY, capacity));
    }

    public UUID firstUuid() {
        return uuids.isEmpty() ? null : uuids.get(0);
    }

    public String firstName() {
        return names.isEmpty() ? "None" : names.get(0);
    }

    public String displayName() {
        if (names.isEmpty()) {
            return "None";
        }
        // Up to three names are joined; with more, the first three are followed by the remainder,
        // e.g. five names give "A, B, C +2".
        if (names.size() <= 3) {
            return String.join(", ", names);
        }
        return names.get(0) + ", " + names.get(1) + ", " + names.get(2) + " +" + (names.size() - 3);
    }

    public List<UUID> uuids() {
        // Read-only views over the live lists, so they show later changes.
        return Collections.unmodifiableList(uuids);
    }

    public List<String> names() {
        return Collections.unmodifiableList(names);
    }

    // 同一 tick 内对同一世界的查询结果会被缓存
    public List<Entity> getEntities(Level level, AABB searchBox) {
        // Returns without touching the cache. The cache key is the level instance plus game time
        // only, so a different searchBox in the same tick gets the earlier result.
        if (level == null || uuids.isEmpty()) {
            return List.of();
        }
        long gameTime = level.m_46467_();
        if (cachedLevel == level && cachedEntitiesTick == gameTime) {
            return cachedEntities;
        }
        List<Entity> entities = new ArrayList<>();
        // Passing a null entity excludes nothing, so every entity in the box is checked against
        // the bound UUIDs.
        for (Entity entity : level.m_45933_((Entity) null, searchBox)) {
            if (uuids.contains(entity.m_20148_())) {
                entities.add(entity);
            }
        }
        cachedLevel = level;
        cachedEntitiesTick = gameTime;
        // An immutable copy is cached, so callers cannot alter what later calls in the same tick
        // receive.
        cachedEntities = List.copyOf(entities);
        return cachedEntities;
    }

    public Entity getFirstEntity(Level level, AABB searchBox) {
        // Bypasses the cache and scans again; only the first bound UUID is looked for, and the
        // result is null if that entity is not in the box.
        if (level == null || uuids.isEmpty()) {
            return null;
        }
        UUID first = uuids.get(0);
        for (Entity entity : level.m_45933_((Entity) null, searchBox)) {
            if (first.equals(entity.m_20148_())) {
                return entity;
            }
        }
        return null;
    }

    // 按绑定顺序轮流返回下一个可找到的 Steve
    public SteveEntity nextSteve(Level level, AABB searchBox) {
        // Candidates come from the cached getEntities result.
        List<Entity> entities = getEntities(level, searchBox);
        if (entities.isEmpty()) {
            return null;
        }
        // Tries bound indices starting at nextIndex and wrapping. Example: three bound and
        // nextIndex 2 checks 2, 0, 1; a hit at 0 sets nextIndex to 1. When nothing matches,
        // nextIndex is left unchanged.
        for (int i = 0; i < uuids.size(); i++) {
            int index = Math.floorMod(nextIndex + i, uuids.size());
            UUID target = uuids.get(index);
            for (Entity entity : entities) {
                if (target.equals(entity.m_20148_()) && entity instanceof SteveEntity steve) {
                    nextIndex = Math.floorMod(index + 1, uuids.size());
                    return steve;
                }
            }
        }
        return null;
    }

    public List<SteveEntity> getSteves(Level level, AABB searchBox) {
        List<SteveEntity> steves = new ArrayList<>();
        // Builds a new mutable list on each call.
        for (Entity entity : getEntities(level, searchBox)) {
            if (entity instanceof SteveEntity steve) {
                steves.add(steve);
            }
        }
        return steves;
    }

    public void load(CompoundTag tag, String listKey, String capacityKey) {
        // Clears before reading. Capacity is read from the tag only if the key is present,
        // otherwise the current value is kept, and it is clamped either way.
        uuids.clear();
        names.clear();
        invalidateCache();
        capacity = tag.m_128441_(capacityKey) ? tag.m_128451_(capacityKey) : capacity;
        capacity = Math.max(MIN_CAPACITY, Math.min(MAX_CAPACITY, capacity));

        // 9 is the NBT list tag type and 10 the compound type. Entries without a UUID are skipped,
        // and duplicates are dropped by addLoaded.
        if (tag.m_128425_(listKey, 9)) {
            ListTag list = tag.m_128437_(listKey, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                if (entry.m_128403_("UUID")) {
                    addLoaded(entry.m_128342_("UUID"), entry.m_128461_("Name"));
                }
            }
        }
        // addLoaded ignores capacity, so it is raised to fit, e.g. saved capacity 2 with four
        // entries becomes 4.
        capacity = Math.max(capacity, uuids.size());
    }

    /**
     * Unlike add, performs no capacity check and returns nothing.
     */
    public void addLoaded(UUID uuid, String name) {
        if (uuid == null || uuids.contains(uuid)) {
            return;
        }
        uuids.add(uuid);
        names.add(name == null || name.isBlank() ? "Unknown" : name);
        invalidateCache();
    }

    public void save(CompoundTag tag, String listKey, String capacityKey) {
        // Entries are written in binding order, so load restores the same order.
        tag.m_128405_(capacityKey, capacity);
        ListTag list = new ListTag();
        for (int i = 0; i < uuids.size(); i++) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("UUID", uuids.get(i));
            entry.m_128359_("Name", names.get(i));
            list.add(entry);
        }
        tag.m_128365_(listKey, list);
    }

    private void invalidateCache() {
        // Forces the next getEntities call to rescan.
        cachedLevel = null;
        cachedEntitiesTick = Long.MIN_VALUE;
        cachedEntities = List.of();
    }
}
