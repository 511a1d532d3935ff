// Stand-in for Minecraft 1.20.1's Goal: only the members TallaRen uses.
package net.minecraft.world.entity.ai.goal;

/** One behaviour of a mob; GoalSelector starts, ticks and stops it. */
public abstract class Goal {
    public abstract boolean m_8036_(); // canUse

    public boolean m_8045_() { // canContinueToUse
        return m_8036_();
    }

    public void m_8056_() { // start
    }

    public void m_8041_() { // stop
    }

    public void m_8037_() { // tick
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
