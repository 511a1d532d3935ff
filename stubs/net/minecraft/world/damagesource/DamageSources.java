// Stand-in for Minecraft 1.20.1's DamageSources: only the members TallaRen uses.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource m_269064_() { // starve
        return new DamageSource("starve", null);
    }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource("player", attacker);
    }
}
