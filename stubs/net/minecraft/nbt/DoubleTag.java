// Stand-in for Minecraft 1.20.1's DoubleTag: only the members TallaRen uses.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag m_128500_(double value) { // valueOf
        return new DoubleTag(value);
    }

    @Override
    public Number m_8103_() { // getAsNumber
        return value;
    }

    @Override
    public byte m_7060_() { // getId
        return 6;
    }

    @Override
    public DoubleTag m_6426_() { // copy
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
