// Stand-in for Minecraft 1.20.1's ShortTag: only the members TallaRen uses.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag m_129258_(short value) { // valueOf
        return new ShortTag(value);
    }

    @Override
    public Number m_8103_() { // getAsNumber
        return value;
    }

    @Override
    public byte m_7060_() { // getId
        return 2;
    }

    @Override
    public ShortTag m_6426_() { // copy
        return this;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
