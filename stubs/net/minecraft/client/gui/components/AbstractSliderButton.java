// Stand-in for Minecraft 1.20.1's AbstractSliderButton: only the members TallaRen uses.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A slider whose value runs from 0 to 1. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_; // value

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_(); // updateMessage

    protected abstract void m_5697_(); // applyValue

    /** Host: the player drags the slider to value (clamped to 0..1). */
    public void setSliderValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setSliderValue((mouseX - (getX() + 4)) / (getWidth() - 8));
    }

    @Override
    protected String kind() {
        return "Slider";
    }
}
