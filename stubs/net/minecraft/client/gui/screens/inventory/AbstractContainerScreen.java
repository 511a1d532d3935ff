// Stand-in for Minecraft 1.20.1's AbstractContainerScreen: only the members TallaRen uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/** A screen over a menu; closing it (setScreen(null)) closes the menu on the server too. */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T f_97732_; // menu
    protected int f_97726_ = 176; // imageWidth
    protected int f_97727_ = 166; // imageHeight
    protected int f_97729_ = 6; // titleLabelY
    protected int f_97730_ = 8; // inventoryLabelX
    protected int f_97731_; // inventoryLabelY
    protected int f_97735_; // leftPos
    protected int f_97736_; // topPos

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public T m_6262_() { // getMenu
        return f_97732_;
    }

    @Override
    protected void m_7856_() { // init
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    /** Background, then widgets, then the labels (drawn relative to leftPos/topPos). */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.pose().m_85836_();
        graphics.pose().m_85837_(f_97735_, f_97736_, 0.0);
        m_280003_(graphics, mouseX, mouseY);
        graphics.pose().m_85849_();
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY); // renderBg

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) { // renderLabels
        graphics.m_280614_(f_96547_, f_96539_, 8, f_97729_, 0x404040, false);
    }

    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) { // renderTooltip: no slot tooltips are drawn
    }

    protected void m_181908_() { // containerTick
    }

    @Override
    public void hostTick() {
        m_181908_();
    }

    /** A click goes to a widget first, else to the menu slot under the mouse. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        for (Slot slot : f_97732_.f_38839_) {
            if (m_6774_(slot.x, slot.y, 16, 16, mouseX, mouseY)) {
                // Always PICKUP here; the game uses QUICK_MOVE when Shift is held, and other types
                // for drags.
                m_6597_(slot, slot.index, button, ClickType.PICKUP);
                return true;
            }
        }
        return false;
    }

    /** The click reaches the server's open menu as the game's click packet does, queued after earlier messages. */
    protected void m_6597_(Slot slot, int slotId, int mouseButton, ClickType type) { // slotClicked
        Player player = f_96541_.f_91074_;
        MinecraftServer.getInstance().execute(() -> {
            // The mouse button is dropped here, so a right click acts as a left one; the game
            // passes it on.
            if (player.f_36096_ != null) player.f_36096_.clicked(slotId, type == ClickType.QUICK_MOVE, player);
        });
    }

    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) { // isHovering
        double mx = mouseX - f_97735_, my = mouseY - f_97736_;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }
}
