// Stand-in for Minecraft 1.20.1's Button: only the members TallaRen uses.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    /**
     * Minecraft's constructor also takes a narration supplier, which its builder passes in; this
     * stub takes none, so a button here carries no narration.
     */
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { // builder
        return new Builder(message, onPress);
    }

    /** Host: the player clicks the button; nothing happens unless it is active and visible. */
    public boolean press() {
        if (!f_93623_ || !f_93624_) return false;
        setFocused(true);
        onPress.onPress(this);
        return true;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        onPress.onPress(this);
    }

    @Override
    protected String kind() {
        return "Button";
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) { // bounds
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() { // build
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
