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

    /** SNBT text of a string: double quotes, or single ones if the text has a double quote but no single one; backslash and that quote get a backslash. */
    public static String m_129303_(String text) { // quoteAndEscape
        // With both quote kinds, the game picks the one unlike the first it meets.
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder(text.length() + 2).append(quote);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == quote) out.append('\\');
            out.append(c);
        }
        return out.append(quote).toString();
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
