// Stand-in for Minecraft 1.20.1's ListTag: only the members TallaRen uses.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list whose elements all have one tag type (the type of the first element added). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public byte m_7264_() { // getElementType
        return type;
    }

    public CompoundTag m_128728_(int index) { // getCompound
        return index >= 0 && index < size() && get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int m_128763_(int index) { // getInt
        return index >= 0 && index < size() && get(index) instanceof IntTag t ? t.m_7047_() : 0;
    }

    public double m_128772_(int index) { // getDouble
        return index >= 0 && index < size() && get(index) instanceof DoubleTag t ? t.m_7061_() : 0.0;
    }

    public float m_128775_(int index) { // getFloat
        return index >= 0 && index < size() && get(index) instanceof FloatTag t ? t.m_7057_() : 0.0F;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        checkType(tag, 1);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag, 0);
        list.add(index, tag);
    }

    /**
     * Unlike Minecraft's ListTag, which fixes the type once the list holds anything, set() on a
     * one-element list retypes it here. A tag with id 0 is also accepted here.
     */
    private void checkType(Tag tag, int sizeWhenFree) {
        if (list.size() <= sizeWhenFree) {
            type = tag.m_7060_();
        } else if (tag.m_7060_() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        }
    }

    @Override
    public Tag remove(int index) {
        Tag removed = list.remove(index);
        if (list.isEmpty()) type = 0;
        return removed;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public byte m_7060_() { // getId
        return 9;
    }

    @Override
    public ListTag m_6426_() { // copy
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.m_6426_());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
