// Stand-in for Minecraft 1.20.1's FloatTag: only the members TallaRen uses.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag m_128566_(float value) { // valueOf
        return new FloatTag(value);
    }

    @Override
    public Number m_8103_() { // getAsNumber
        return value;
    }

    @Override
    public byte m_7060_() { // getId
        return 5;
    }

    @Override
    public FloatTag m_6426_() { // copy
        return this;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
