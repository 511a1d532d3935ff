// Stand-in for Minecraft 1.20.1's Minecraft: only the members TallaRen uses.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client: it sees the server's level and player (single player, one process). */
public class Minecraft {
    private static Minecraft instance;

    public final Options f_91066_ = new Options(); // options
    public final GameRenderer f_91063_ = new GameRenderer(); // gameRenderer
    public final Font font = new Font();
    public Level f_91073_; // level
    public Player f_91074_; // player
    public Screen screen;
    private User user = new User("Dev");

    private Minecraft() {
    }

    public static Minecraft m_91087_() { // getInstance
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Host: joins the client to the world the server runs. */
    public static void init(ServerLevel level, Player player) {
        Minecraft mc = m_91087_();
        mc.f_91073_ = level;
        mc.f_91074_ = player;
        mc.screen = null;
        mc.user = new User(player.m_7755_().getString());
    }

    public User m_91094_() { // getUser
        return user;
    }

    public void m_91152_(Screen next) { // setScreen
        Screen old = this.screen;
        if (old != null) old.removed();
        this.screen = next;
        // Leaving a container screen for no screen closes the menu on the server too, as the game's
        // close packet does: after the messages the client sent before it.
        if (next == null && old instanceof AbstractContainerScreen<?> && f_91074_ != null && f_91074_.f_36096_ != null) {
            MinecraftServer.getInstance().execute(f_91074_::doCloseContainer);
        }
        // Fixed 427x240 here; the game uses the window's GUI-scaled size.
        if (next != null) next.init(this, 427, 240);
    }
}
