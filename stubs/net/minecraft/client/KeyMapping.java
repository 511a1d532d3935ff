// Stand-in for Minecraft 1.20.1's KeyMapping: only the members TallaRen uses.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;

    public KeyMapping(String name) {
        this.name = name;
    }

    public boolean m_90857_() { // isDown
        return down;
    }

    /** Host: the player presses (true) or releases (false) the key. */
    public void setDown(boolean down) {
        this.down = down;
    }
}
