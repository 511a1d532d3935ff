// Stand-in for Minecraft 1.20.1's FormattedText: only the members TallaRen uses.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString(); // plain text, translations resolved
}
