// Stand-in for Minecraft 1.20.1's EntityGetter: only the members TallaRen uses.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public interface EntityGetter {
    /**
     * Abstract here, whereas Minecraft's default leaves out spectators.
     */
    List<Entity> m_45933_(@Nullable Entity except, AABB box); // getEntities

    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter); // getEntitiesOfClass

    default <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { // getEntitiesOfClass
        return m_6443_(type, box, e -> true);
    }

    List<? extends Player> m_6907_(); // players
}
