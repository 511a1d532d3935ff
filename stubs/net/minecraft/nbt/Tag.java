// Stand-in for Minecraft 1.20.1's Tag: only the members TallaRen uses.
package net.minecraft.nbt;

/**
 * An NBT value. Type ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list,
 * 10 compound, 11 int array; 99 in contains() means any number. toString() is the SNBT text form.
 */
public interface Tag {
    byte m_7060_(); // getId

    Tag m_6426_(); // copy

    default String m_7916_() { // getAsString
        return toString();
    }
}
