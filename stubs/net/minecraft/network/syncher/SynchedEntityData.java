// Stand-in for Minecraft 1.20.1's SynchedEntityData: only the members TallaRen uses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

/**
 * An entity's data slots. Client and server share one entity here, so a change needs no packet: set
 * only tells the entity through onSyncedDataUpdated, as the game does on both sides.
 */
public class SynchedEntityData {
    /** Highest id handed out per entity class; a subclass's ids follow its superclasses'. */
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) { // defineId
        int id = -1;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) {
                id = last;
                break;
            }
        }
        // No upper bound is checked; the game throws once an id passes 254.
        id++;
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) { // define
        int id = accessor.getId();
        if (values.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        }
        values.put(id, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) { // get
        int id = accessor.getId();
        if (!values.containsKey(id)) {
            throw new IllegalArgumentException("Unknown data id " + id + " for " + entity.getClass().getSimpleName());
        }
        return (T) values.get(id);
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) { // set
        T old = m_135370_(accessor);
        if (!Objects.equals(old, value)) {
            values.put(accessor.getId(), value);
            entity.m_7350_(accessor);
        }
    }
}
