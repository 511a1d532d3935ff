// Stand-in for Minecraft 1.20.1's Property: only the members TallaRen uses.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /** Host: the property's name as written in a block state ("age", "facing"). */
    public String getName() {
        return name;
    }

    /** Host: the value type. */
    public Class<T> getValueClass() {
        return clazz;
    }

    /** Host: every value, the first one is the default. */
    public abstract Collection<T> getPossibleValues();

    /** Host: the text form of a value. */
    public abstract String getName(T value);

    /** Host: parses the text form of a value. */
    public Optional<T> getValue(String text) {
        for (T value : getPossibleValues()) {
            if (getName(value).equals(text)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    @Override
    public String toString() {
        return name;
    }
}
