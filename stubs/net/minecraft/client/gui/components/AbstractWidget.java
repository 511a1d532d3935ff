// Stand-in for Minecraft 1.20.1's AbstractWidget: only the members TallaRen uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/** A widget at a position with a label; draws nothing. One widget at a time has the focus. */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    /**
     * One focus shared by all widgets here; in the game each widget keeps its own flag.
     */
    private static AbstractWidget focused;

    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    private final int x, y, width, height;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render: draws nothing
    }

    public void m_93666_(Component message) { // setMessage
        this.message = message;
    }

    public Component m_6035_() { // getMessage
        return message;
    }

    public void m_257544_(Tooltip tooltip) { // setTooltip
        this.tooltip = tooltip;
    }

    public boolean m_93696_() { // isFocused
        return focused == this;
    }

    public void setFocused(boolean focus) {
        if (focus) focused = this;
        else if (focused == this) focused = null;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) { // isMouseOver
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
        setFocused(true);
        onClick(mouseX, mouseY);
        return true;
    }

    protected void onClick(double mouseX, double mouseY) {
    }

    /** Host: what the player reads on this widget, e.g. "[Button] Save". */
    public String describe() {
        return "[" + kind() + "] " + text() + (f_93623_ ? "" : " (inactive)")
                + (tooltip == null ? "" : " (tooltip: " + tooltip.message.getString() + ")");
    }

    protected String kind() {
        return "Widget";
    }

    protected String text() {
        return message.getString();
    }
}
