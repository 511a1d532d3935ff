// Stand-in for Minecraft 1.20.1's MutableComponent: only the members TallaRen uses.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Either literal text (key == null) or a translation key with arguments; plus siblings and formats. */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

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
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0, end = 0;
        while (m.find()) {
            sb.append(pattern, end, m.start());
            end = m.end();
            String type = m.group(2);
            if ("%".equals(type) && m.group(1) == null) {
                sb.append('%');
                continue;
            }
            if (!"s".equals(type)) return pattern;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return pattern;
            Object arg = args[index];
            sb.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
        }
        return sb.append(pattern.substring(end)).toString();
    }

    @Override
    public boolean equals(Object o) {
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
