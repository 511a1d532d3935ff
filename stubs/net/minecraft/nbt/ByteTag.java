// Stand-in for Minecraft 1.20.1's ByteTag: only the members TallaRen uses.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag m_128266_(byte value) { // valueOf
        return new ByteTag(value);
    }

    public static ByteTag m_128273_(boolean value) { // valueOf
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Number m_8103_() { // getAsNumber
        return value;
    }

    @Override
    public byte m_7060_() { // getId
        return 1;
    }

    @Override
    public ByteTag m_6426_() { // copy
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
