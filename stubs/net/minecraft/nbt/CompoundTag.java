// Stand-in for Minecraft 1.20.1's CompoundTag: only the members TallaRen uses.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.annotation.Nullable;

/** Named tags; a getter whose key is missing or of another type gives 0, false, "" or an empty tag. */
public class CompoundTag implements Tag {
    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Nullable
    public Tag m_128365_(String key, Tag tag) { // put
        // A null tag is stored here, while the game's CompoundTag throws IllegalArgumentException
        // on a null value.
        return tags.put(key, tag);
    }

    @Nullable
    public Tag m_128423_(String key) { // get
        return tags.get(key);
    }

    public void m_128473_(String key) { // remove
        tags.remove(key);
    }

    /**
     * Keys come back in insertion order here, while the game's CompoundTag keeps them in a HashMap
     * with no set order.
     */
    public Set<String> m_128431_() { // getAllKeys
        return tags.keySet();
    }

    public boolean m_128456_() { // isEmpty
        return tags.isEmpty();
    }

    public byte m_128435_(String key) { // getTagType
        Tag tag = tags.get(key);
        return tag == null ? 0 : tag.m_7060_();
    }

    public boolean m_128441_(String key) { // contains
        return tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) { // contains
        int actual = m_128435_(key);
        return actual == type || (type == 99 && actual >= 1 && actual <= 6);
    }

    public void m_128344_(String key, byte value) { // putByte
        tags.put(key, ByteTag.m_128266_(value));
    }

    public void m_128379_(String key, boolean value) { // putBoolean
        tags.put(key, ByteTag.m_128273_(value));
    }

    public void m_128405_(String key, int value) { // putInt
        tags.put(key, IntTag.m_128679_(value));
    }

    public void m_128356_(String key, long value) { // putLong
        tags.put(key, LongTag.m_128882_(value));
    }

    public void m_128350_(String key, float value) { // putFloat
        tags.put(key, FloatTag.m_128566_(value));
    }

    public void m_128347_(String key, double value) { // putDouble
        tags.put(key, DoubleTag.m_128500_(value));
    }

    public void m_128359_(String key, String value) { // putString
        tags.put(key, StringTag.m_129297_(value));
    }

    public void m_128385_(String key, int[] value) { // putIntArray
        tags.put(key, new IntArrayTag(value));
    }

    public void m_128362_(String key, UUID id) { // putUUID (four ints, most significant first)
        long most = id.getMostSignificantBits(), least = id.getLeastSignificantBits();
        m_128385_(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    private NumericTag number(String key) {
        return m_128425_(key, 99) ? (NumericTag) tags.get(key) : IntTag.m_128679_(0);
    }

    public byte m_128445_(String key) { // getByte
        return number(key).m_7063_();
    }

    public boolean m_128471_(String key) { // getBoolean
        return m_128445_(key) != 0;
    }

    public int m_128451_(String key) { // getInt
        return number(key).m_7047_();
    }

    public long m_128454_(String key) { // getLong
        return number(key).m_7046_();
    }

    public float m_128457_(String key) { // getFloat
        return number(key).m_7057_();
    }

    public double m_128459_(String key) { // getDouble
        return number(key).m_7061_();
    }

    public String m_128461_(String key) { // getString
        return m_128425_(key, 8) ? tags.get(key).m_7916_() : "";
    }

    public int[] m_128465_(String key) { // getIntArray
        return m_128425_(key, 11) ? ((IntArrayTag) tags.get(key)).m_128648_() : new int[0];
    }

    public CompoundTag m_128469_(String key) { // getCompound
        return m_128425_(key, 10) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    public ListTag m_128437_(String key, int elementType) { // getList
        if (m_128425_(key, 9)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.m_7264_() == elementType) return list;
        }
        return new ListTag();
    }

    public boolean m_128403_(String key) { // hasUUID
        return m_128425_(key, 11) && m_128465_(key).length == 4;
    }

    public UUID m_128342_(String key) { // getUUID
        int[] a = m_128465_(key);
        if (a.length != 4) throw new IllegalArgumentException("a UUID needs 4 ints, this array has " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    @Override
    public byte m_7060_() { // getId
        return 10;
    }

    @Override
    public CompoundTag m_6426_() { // copy
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    /** SNBT text with the keys sorted, e.g. {Count:1b,id:"minecraft:wheat"}. */
    @Override
    public String toString() {
        List<String> keys = new ArrayList<>(tags.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder("{");
        for (String key : keys) {
            if (sb.length() > 1) sb.append(',');
            sb.append(SIMPLE_KEY.matcher(key).matches() ? key : StringTag.m_129303_(key));
            sb.append(':').append(tags.get(key));
        }
        return sb.append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
