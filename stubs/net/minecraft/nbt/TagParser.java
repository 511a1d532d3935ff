// Stand-in for Minecraft 1.20.1's TagParser: only the members TallaRen uses.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

/** Reads the SNBT text form that the tags' toString() writes. Bad text throws IllegalArgumentException. */
public class TagParser {
    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /**
     * Bad text throws an unchecked IllegalArgumentException here, while the game's parseTag throws
     * the checked CommandSyntaxException.
     */
    public static CompoundTag m_129359_(String text) { // parseTag
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) throw parser.error("extra text after the closing brace");
        return tag;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("Bad SNBT, " + message + " (character " + pos + " of " + text.length() + "): " + text);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private char peek() {
        if (pos >= text.length()) throw error("the text stops too early");
        return text.charAt(pos);
    }

    private void expect(char c) {
        skipWhitespace();
        if (peek() != c) throw error("wanted '" + c + "' here");
        pos++;
    }

    private boolean tryRead(char c) {
        skipWhitespace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private CompoundTag readCompound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (tryRead('}')) return tag;
        // A comma just before the closing brace, as in {a:1,}, is an error here because an empty
        // key follows, while the game accepts it. A trailing comma in a list such as [1,] fails
        // here in the same way.
        do {
            skipWhitespace();
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readUnquoted();
            if (key.isEmpty()) throw error("a key is missing");
            expect(':');
            tag.m_128365_(key, readValue());
        } while (tryRead(','));
        expect('}');
        return tag;
    }

    private Tag readValue() {
        skipWhitespace();
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        if (c == '"' || c == '\'') return StringTag.m_129297_(readQuoted());
        String token = readUnquoted();
        if (token.isEmpty()) throw error("a value is missing");
        return typed(token);
    }

    private Tag readListOrArray() {
        expect('[');
        // Only [I; int arrays are read here. [B; and [L; arrays, which the game parses, end in an
        // error because B or L is read as text and then ';' is not expected.
        if (text.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> values = new ArrayList<>();
            if (!tryRead(']')) {
                do {
                    if (!(readValue() instanceof IntTag t)) throw error("an [I; ...] array may hold only ints");
                    values.add(t.m_7047_());
                } while (tryRead(','));
                expect(']');
            }
            return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
        }
        ListTag list = new ListTag();
        if (tryRead(']')) return list;
        do {
            try {
                list.add(readValue());
            } catch (UnsupportedOperationException e) {
                throw error("a list must hold one kind of tag");
            }
        } while (tryRead(','));
        expect(']');
        return list;
    }

    private String readQuoted() {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = peek();
            pos++;
            if (c == quote) return sb.toString();
            if (c == '\\') {
                char escaped = peek();
                pos++;
                if (escaped != '\\' && escaped != quote) throw error("only \\\\ and the quote may follow a backslash");
                sb.append(escaped);
            } else {
                sb.append(c);
            }
        }
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length()) {
            char c = text.charAt(pos);
            if (!(Character.isLetterOrDigit(c) && c < 128) && c != '_' && c != '-' && c != '.' && c != '+') break;
            pos++;
        }
        return text.substring(start, pos);
    }

    /** An unquoted value: true/false, a number (suffix b, s, L, f or d picks the type; bare whole -> int, bare decimal -> double), else text. */
    private static Tag typed(String s) {
        if (s.equalsIgnoreCase("true")) return ByteTag.m_128273_(true);
        if (s.equalsIgnoreCase("false")) return ByteTag.m_128273_(false);
        String body = s.substring(0, s.length() - 1);
        try {
            switch (Character.toLowerCase(s.charAt(s.length() - 1))) {
                case 'b': if (whole(body)) return ByteTag.m_128266_(Byte.parseByte(body)); break;
                case 's': if (whole(body)) return ShortTag.m_129258_(Short.parseShort(body)); break;
                case 'l': if (whole(body)) return LongTag.m_128882_(Long.parseLong(body)); break;
                case 'f': if (decimal(body)) return FloatTag.m_128566_(Float.parseFloat(body)); break;
                case 'd': if (decimal(body)) return DoubleTag.m_128500_(Double.parseDouble(body)); break;
                default: break;
            }
            if (whole(s)) return IntTag.m_128679_(Integer.parseInt(s));
            // An unsuffixed number with an exponent but no dot, such as 1e5, becomes a double
            // here, while the game needs a dot and keeps it as a string tag.
            if (decimal(s)) return DoubleTag.m_128500_(Double.parseDouble(s));
        } catch (NumberFormatException tooBig) {
            // a number that does not fit its type stays text
        }
        return StringTag.m_129297_(s);
    }

    /** Optional sign, then one or more digits. */
    private static boolean whole(String s) {
        int i = s.startsWith("-") || s.startsWith("+") ? 1 : 0;
        if (i == s.length()) return false;
        for (; i < s.length(); i++) if (s.charAt(i) < '0' || s.charAt(i) > '9') return false;
        return true;
    }

    /** Optional sign, digits with at most one dot (at least one digit), then an optional exponent e[sign]digits. */
    private static boolean decimal(String s) {
        int e = Math.max(s.indexOf('e'), s.indexOf('E'));
        if (e >= 0 && !whole(s.substring(e + 1))) return false;
        String mantissa = e >= 0 ? s.substring(0, e) : s;
        int dot = mantissa.indexOf('.');
        String digits = dot < 0 ? mantissa : mantissa.substring(0, dot) + mantissa.substring(dot + 1);
        return whole(digits);
    }
}
