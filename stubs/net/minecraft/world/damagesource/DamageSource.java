// Stand-in for Minecraft 1.20.1's DamageSource: only the members TallaRen uses.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

/** A kind of damage (its message id) and the entity that caused it, if any. */
public class DamageSource {
    private final String msgId;
    @Nullable
    private final Entity entity;

    public DamageSource(String msgId, @Nullable Entity entity) {
        this.msgId = msgId;
        this.entity = entity;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
