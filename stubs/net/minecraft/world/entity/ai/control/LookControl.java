// Stand-in for Minecraft 1.20.1's LookControl: only the members TallaRen uses.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Remembers where the mob wants to look; nothing turns the head. */
public class LookControl {
    protected final Mob mob;
    protected boolean lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) { // setLookAt
        this.wantedX = entity.m_20185_();
        // For non-living targets the game aims at the box middle.
        this.wantedY = entity.m_20186_() + entity.getEyeHeight();
        this.wantedZ = entity.m_20189_();
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
        this.lookAtCooldown = true;
    }
}
