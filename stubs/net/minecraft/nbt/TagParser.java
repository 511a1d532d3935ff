// Stand-in for Minecraft 1.20.1's TagParser: only the members TallaRen uses.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Reads the SNBT text form that the tags' toString() writes. Bad text throws IllegalArgumentException. */
public class TagParser {
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag m_129359_(String text) { // parseTag
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at: " + text.substring(0, Math.min(pos, text.length())) + "<--[HERE]");
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private char peek() {
        if (pos >= text.length()) throw error("Unexpected end of text");
        return text.charAt(pos);
    }

    private void expect(char c) {
        skipWhitespace();
        if (peek() != c) throw error("Expected '" + c + "'");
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
        do {
            skipWhitespace();
            String key = peek() == '"' || peek() == '\'' ? readQuoted() : readUnquoted();
            if (key.isEmpty()) throw error("Expected key");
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
        if (token.isEmpty()) throw error("Expected value");
        return typed(token);
    }

    private Tag readListOrArray() {
        expect('[');
        if (text.startsWith("I;", pos)) {
            pos += 2;
            List<Integer> values = new ArrayList<>();
            if (!tryRead(']')) {
                do {
                    if (!(readValue() instanceof IntTag t)) throw error("Int array holds only ints");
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
                throw error("Can't insert a different tag type into a list");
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
                if (escaped != '\\' && escaped != quote) throw error("Invalid escape");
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

    private static Tag typed(String s) {
        try {
            String body = s.substring(0, s.length() - 1);
            if (FLOAT.matcher(s).matches()) return FloatTag.m_128566_(Float.parseFloat(body));
            if (BYTE.matcher(s).matches()) return ByteTag.m_128266_(Byte.parseByte(body));
            if (LONG.matcher(s).matches()) return LongTag.m_128882_(Long.parseLong(body));
            if (SHORT.matcher(s).matches()) return ShortTag.m_129258_(Short.parseShort(body));
            if (INT.matcher(s).matches()) return IntTag.m_128679_(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return DoubleTag.m_128500_(Double.parseDouble(body));
            if (DOUBLE_PLAIN.matcher(s).matches()) return DoubleTag.m_128500_(Double.parseDouble(s));
            if (s.equalsIgnoreCase("true")) return ByteTag.m_128273_(true);
            if (s.equalsIgnoreCase("false")) return ByteTag.m_128273_(false);
        } catch (NumberFormatException ignored) {
            // out of range: read as text, as the game does
        }
        return StringTag.m_129297_(s);
    }
}
