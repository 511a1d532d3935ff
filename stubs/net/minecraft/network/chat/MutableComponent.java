// Stand-in for Minecraft 1.20.1's MutableComponent: only the members TallaRen uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Either literal text (key == null) or a translation key with arguments; plus siblings and formats. */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) { // append
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String literal) { // append
        return m_7220_(Component.m_237113_(literal));
    }

    public MutableComponent m_130940_(ChatFormatting format) { // withStyle
        if (format == ChatFormatting.RESET) {
            formats.clear();
        } else {
            formats.removeIf(f -> f == format || (format.m_126664_() && f.m_126664_()));
            formats.add(format);
        }
        return this;
    }

    @Override
    public List<Component> m_7360_() { // getSiblings
        return siblings;
    }

    @Override
    public MutableComponent m_6881_() { // copy
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.siblings.addAll(siblings);
        copy.formats.addAll(formats);
        return copy;
    }

    /** Host: the literal text, or null for a translatable component. */
    public String text() {
        return text;
    }

    /** Host: the translation key, or null for a literal component. */
    public String key() {
        return key;
    }

    /** Host: the translation arguments. */
    public Object[] args() {
        return args;
    }

    /** Host: the formats applied with withStyle, the colour among them. */
    public List<ChatFormatting> formats() {
        return formats;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    /** The translated pattern with %s / %n$s filled from the arguments; the bare pattern if it does not fit them. */
    private String translate() {
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int nextArg = 0;
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i++);
            if (c != '%') {
                out.append(c);
                continue;
            }
            // optional "<n>$" position, then the conversion letter
            int after = i;
            while (after < pattern.length() && Character.isDigit(pattern.charAt(after))) after++;
            boolean numbered = after > i && after < pattern.length() && pattern.charAt(after) == '$';
            int at = numbered ? after + 1 : i;
            char kind = at < pattern.length() ? pattern.charAt(at) : 0;
            if (kind != 0 && kind != '%' && !Character.isLetter(kind)) {
                out.append('%'); // a lone percent sign stays as it is
                continue;
            }
            if (kind == '%' && !numbered) {
                out.append('%');
            } else if (kind == 's') {
                int index = numbered ? Integer.parseInt(pattern.substring(i, after)) - 1 : nextArg++;
                if (index < 0 || index >= args.length) return pattern;
                out.append(args[index] instanceof Component comp ? comp.getString() : String.valueOf(args[index]));
            } else {
                return pattern; // anything else does not fit: show the bare pattern
            }
            i = at + 1;
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Format order counts here, so bold then italic differs from italic then bold; the game's
        // Style compares them without order.
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.siblings.equals(siblings) && c.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), siblings, formats);
    }

    @Override
    public String toString() {
        String contents = key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return siblings.isEmpty() ? contents : contents + siblings;
    }
}
