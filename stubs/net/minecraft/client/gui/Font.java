// Stand-in for Minecraft 1.20.1's Font: only the members TallaRen uses.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** A fixed-width font: every character is 6 pixels wide, lines are 9 pixels high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9; // lineHeight

    public enum DisplayMode { NORMAL }

    /**
     * Every character counts 6 here, even § codes; the game skips codes and uses glyph widths.
     */
    public int width(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int m_92852_(FormattedText text) { // width
        return width(text.getString());
    }

    public String m_92834_(String text, int maxWidth) { // plainSubstrByWidth
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }

    /** Wraps the text at spaces (and line breaks) into lines no wider than maxWidth; over-long words are cut. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) { // split
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                while (word.length() > perLine) {
                    lines.add(FormattedCharSequence.forward(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }

    /** Draws nothing (no rendering here); returns where the text ends, as the game does. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffer, DisplayMode mode, int background, int light) { // drawInBatch
        return (int) x + m_92852_(text);
    }
}
