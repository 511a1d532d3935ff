// Stand-in for Minecraft 1.20.1's GuiEventListener: only the members TallaRen uses.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        return false;
    }

    default boolean m_5953_(double mouseX, double mouseY) { // isMouseOver
        return false;
    }
}
