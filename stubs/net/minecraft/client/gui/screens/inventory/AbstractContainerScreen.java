// Stand-in for Minecraft 1.20.1's AbstractContainerScreen: only the members TallaRen uses.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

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

    protected boolean m_6774_(int x, int y, int width, int height, double mouseX, double mouseY) { // isHovering
        double mx = mouseX - f_97735_, my = mouseY - f_97736_;
        return mx >= x - 1 && mx < x + width + 1 && my >= y - 1 && my < y + height + 1;
    }
}
