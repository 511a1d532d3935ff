// Stand-in for Minecraft 1.20.1's DirectionProperty: only the members TallaRen uses.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) {
        super(name, Direction.class, values);
    }

    /** Host: a property over the given directions, the first is the default. */
    public static DirectionProperty create(String name, Iterable<Direction> directions) {
        List<Direction> values = new ArrayList<>();
        for (Direction d : directions) {
            values.add(d);
        }
        return new DirectionProperty(name, values);
    }
}
