// Stand-in for Minecraft 1.20.1's GuiGraphics: only the members TallaRen uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Draws nothing; records the plain text of each string drawn (and the items shown), in order, so
 * a run can print what the player reads. Text that starts past the right or bottom edge of the
 * screen is off screen and not recorded.
 */
public class GuiGraphics {
    private final int width;
    private final int height;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Host: the text drawn so far, one entry per string. */
    public List<String> drawnText() {
        return drawn;
    }

    private void record(String text, int x, int y) {
        Vector3f at = pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f());
        if (!text.isEmpty() && at.x < width && at.y < height) drawn.add(text);
    }

    private int draw(Font font, String text, int x, int y) {
        if (text == null) return 0;
        record(text, x, y);
        return x + font.width(text);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { // drawString
        return draw(font, text, x, y);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) { // drawString
        return draw(font, text, x, y);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) { // drawString
        return draw(font, text.getString(), x, y);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { // drawString
        return draw(font, text.getString(), x, y);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { // drawString
        return draw(font, text.text(), x, y);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) { // drawCenteredString
        String s = text.getString();
        draw(font, s, x - font.width(s) / 2, y);
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) { // blit: draws nothing
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { // fill: draws nothing
    }

    public void m_280480_(ItemStack stack, int x, int y) { // renderItem
        if (!stack.m_41619_()) {
            int count = stack.m_41613_();
            record("[Item] " + stack.m_41786_().getString() + (count > 1 ? " x" + count : ""), x, y);
        }
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) { // renderItemDecorations: the count is recorded with the item
    }

    /**
     * Records the item name only; the game's tooltip also shows the stack's other tooltip lines.
     */
    public void m_280153_(Font font, ItemStack stack, int x, int y) { // renderTooltip
        if (!stack.m_41619_()) record(stack.m_41786_().getString(), x, y);
    }
}
