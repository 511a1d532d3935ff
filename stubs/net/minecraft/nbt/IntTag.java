// Stand-in for Minecraft 1.20.1's IntTag: only the members TallaRen uses.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) {
        this.value = value;
    }

    public static IntTag m_128679_(int value) { // valueOf
        return new IntTag(value);
    }

    @Override
    public Number m_8103_() { // getAsNumber
        return value;
    }

    @Override
    public byte m_7060_() { // getId
        return 3;
    }

    @Override
    public IntTag m_6426_() { // copy
        return this;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
