// Stand-in for Minecraft 1.20.1's LongTag: only the members TallaRen uses.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag m_128882_(long value) { // valueOf
        return new LongTag(value);
    }

    @Override
    public Number m_8103_() { // getAsNumber
        return value;
    }

    @Override
    public byte m_7060_() { // getId
        return 4;
    }

    @Override
    public LongTag m_6426_() { // copy
        return this;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
