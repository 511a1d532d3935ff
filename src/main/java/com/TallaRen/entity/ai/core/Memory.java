/*
 * Key-value store for an AI entity in which each entry has a lifetime counted in calls to tick. A
 * positive TTL counts down once per tick and the entry is dropped when it reaches 0. A negative
 * TTL never expires, and a TTL of 0 is invalid at once. rememberMissing stores a null value, so a
 * key can be marked as missing without being absent from the map.
 */
package com.TallaRen.entity.ai.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class Memory {
    private final Map<MemoryKey, Entry> data = new HashMap<>();

    public <T> void set(MemoryKey key, T value) {
        // A TTL of -1 never counts down, so the entry stays until it is removed or the memory is
        // cleared.
        this.set(key, value, -1L);
    }
    public <T> void set(MemoryKey key, T value, long ttlTicks) {
        // Passing null deletes the key instead of storing null. Use rememberMissing to record that
        // a value is absent.
        if (value == null) {
            remove(key);
            return;
        }

        data.put(key, new Entry(value, ttlTicks));
    }

    public void rememberMissing(MemoryKey key, long ttlTicks) {
        // After this call, has(key) is true while get(key) returns null. The typed get returns
        // empty, because isInstance(null) is false.
        data.put(key, new Entry(null, ttlTicks));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(MemoryKey key) {
        Entry entry = data.get(key);
        if (entry == null || !entry.isValid()) {
            return null;
        }

        Object v = entry.value;
        // This cast is unchecked, so a wrong T fails with ClassCastException only where the caller
        // uses the value.
        return (T) v;
    }

    public <T> Optional<T> get(MemoryKey key, Class<T> type) {
        Entry entry = data.get(key);
        if (entry == null || !entry.isValid()) {
            return Optional.empty();
        }

        Object value = entry.value;
        if (!type.isInstance(value)) {
            return Optional.empty();
        }

        return Optional.of(type.cast(value));
    }

    public boolean has(MemoryKey key) {
        return hasValid(key);
    }

    public boolean hasValid(MemoryKey key) {
        Entry entry = data.get(key);
        return entry != null && entry.isValid();
    }

    public void tick() {
        data.values().forEach(Entry::tick);
        // Take an entry set with a TTL of 2: the first tick brings it to 1 and it stays, and the
        // second tick brings it to 0 and it is removed.
        data.entrySet().removeIf(entry -> !entry.getValue().isValid());
    }

    public void invalidate(MemoryKey key) {
        remove(key);
    }

    public void remove(MemoryKey key) {
        data.remove(key);
    }

    public void clear() {
        data.clear();
    }

    private static class Entry {
        private final Object value;
        private long ttlTicks;

        private Entry(Object value, long ttlTicks) {
            this.value = value;
            this.ttlTicks = ttlTicks;
        }

        private void tick() {
            // Only positive TTLs count down, so a negative TTL stays valid forever.
            if (ttlTicks > 0) {
                ttlTicks--;
            }
        }

        // A negative TTL never expires
        private boolean isValid() {
            return ttlTicks != 0;
        }
    }
}
