// Stand-in for Minecraft 1.20.1's FormattedCharSequence: only the members TallaRen uses.
package net.minecraft.util;

/** One line of text as the font lays it out; the stand-in keeps its plain characters. */
@FunctionalInterface
public interface FormattedCharSequence {
    String text(); // host: the characters of this sequence

    static FormattedCharSequence forward(String text) { // host: a sequence over plain text
        return () -> text;
    }
}
