// Stand-in for Minecraft 1.20.1's Screen: only the members TallaRen uses.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class Screen implements Renderable, GuiEventListener {
    public static final ResourceLocation f_279548_ = new ResourceLocation("minecraft", "textures/gui/options_background.png"); // BACKGROUND_LOCATION

    protected final Component f_96539_; // title
    protected Minecraft f_96541_; // minecraft
    protected Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height
    public final List<Renderable> f_169369_ = new ArrayList<>(); // renderables
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Host: opens the screen at this size; its widgets are built anew. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() { // init
    }

    /** Called when another screen (or none) replaces this one. */
    public void removed() {
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        for (Renderable r : new ArrayList<>(f_169369_)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics graphics) { // renderBackground: draws nothing
    }

    public void m_7379_() { // onClose
        f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) { // addRenderableWidget
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }

    protected void m_169411_(GuiEventListener widget) { // removeWidget
        if (widget instanceof Renderable r) f_169369_.remove(r);
        children.remove(widget);
    }

    protected void m_169413_() { // clearWidgets
        f_169369_.clear();
        children.clear();
    }

    public static boolean m_96638_() { // hasShiftDown
        // Reads the sneak key binding here; the game checks the physical left and right Shift
        // keys.
        return Minecraft.m_91087_().f_91066_.f_92090_.m_90857_();
    }

    /** Host: the widgets in the order they were added. */
    public List<AbstractWidget> widgets() {
        List<AbstractWidget> list = new ArrayList<>();
        for (GuiEventListener child : children) if (child instanceof AbstractWidget w) list.add(w);
        return list;
    }

    /** Host: one game tick while the screen is open. */
    public void hostTick() {
    }

    /** Host: the title, each visible widget, then the text one frame draws. */
    public String describe() {
        StringBuilder out = new StringBuilder(f_96539_.getString());
        for (AbstractWidget w : widgets()) if (w.f_93624_) out.append('\n').append(w.describe());
        GuiGraphics graphics = new GuiGraphics(f_96543_, f_96544_);
        m_88315_(graphics, -1, -1, 0.0F);
        for (String line : graphics.drawnText()) out.append('\n').append(line);
        return out.toString();
    }
}
