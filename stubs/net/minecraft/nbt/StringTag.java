// Stand-in for Minecraft 1.20.1's StringTag: only the members TallaRen uses.
package net.minecraft.nbt;

import java.util.Objects;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value);
    }

    public static StringTag m_129297_(String value) { // valueOf
        return new StringTag(value);
    }

    /** Wraps in double quotes, or in single quotes when a double quote comes first; escapes the chosen quote and backslashes. */
    public static String m_129303_(String text) { // quoteAndEscape
        StringBuilder sb = new StringBuilder(" ");
        char quote = 0;
        for (char c : text.toCharArray()) {
            if (c == '\\') {
                sb.append('\\');
            } else if (c == '"' || c == '\'') {
                if (quote == 0) quote = c == '"' ? '\'' : '"';
                if (quote == c) sb.append('\\');
            }
            sb.append(c);
        }
        if (quote == 0) quote = '"';
        sb.setCharAt(0, quote);
        return sb.append(quote).toString();
    }

    @Override
    public byte m_7060_() { // getId
        return 8;
    }

    @Override
    public StringTag m_6426_() { // copy
        return this;
    }

    @Override
    public String m_7916_() { // getAsString
        return value;
    }

    @Override
    public String toString() {
        return m_129303_(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
