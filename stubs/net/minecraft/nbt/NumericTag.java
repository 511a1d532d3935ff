// Stand-in for Minecraft 1.20.1's NumericTag: only the members TallaRen uses.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number m_8103_(); // getAsNumber

    public long m_7046_() { // getAsLong
        return m_8103_().longValue();
    }

    /**
     * For double and float tags this truncates toward zero (-1.5 gives -1), while the game floors
     * them (-2).
     */
    public int m_7047_() { // getAsInt
        return m_8103_().intValue();
    }

    public byte m_7063_() { // getAsByte
        return m_8103_().byteValue();
    }

    public double m_7061_() { // getAsDouble
        return m_8103_().doubleValue();
    }

    public float m_7057_() { // getAsFloat
        return m_8103_().floatValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_());
    }

    @Override
    public int hashCode() {
        return m_8103_().hashCode();
    }
}
