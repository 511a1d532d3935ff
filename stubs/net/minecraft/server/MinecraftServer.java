// Stand-in for Minecraft 1.20.1's MinecraftServer: only the members TallaRen uses.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Host: the integrated server: one level, one player, a task queue and the tick loop. */
public class MinecraftServer {
    private static MinecraftServer instance;

    private final ServerLevel level;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ServerPlayer player;

    public MinecraftServer(ServerLevel level) {
        this.level = level;
        instance = this;
    }

    public static MinecraftServer getInstance() {
        return instance;
    }

    /** Adds the player to the level as an entity and remembers it as the single player. */
    public void addPlayer(ServerPlayer player) {
        this.player = player;
        level.m_7967_(player);
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Queues work for the server thread; it runs at the start of the next tick. */
    public synchronized void execute(Runnable task) {
        // This always queues; the game's server runs a task at once when called on its own thread
        // outside another task.
        tasks.add(task);
    }

    /** Runs the tasks queued so far (tasks they queue wait for the next call). */
    public void runPendingTasks() {
        List<Runnable> batch;
        synchronized (this) {
            batch = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : batch) {
            task.run();
        }
        level.sendClientUpdates();
    }

    /** One tick: queued tasks, the level, menu sync to the client, then the open screen's tick. */
    public void tick() {
        runPendingTasks();
        level.tick();
        level.sendClientUpdates();
        if (player != null) {
            AbstractContainerMenu.syncToClient(player);
        }
        Screen screen = Minecraft.m_91087_().screen;
        if (screen != null) {
            screen.hostTick();
        }
    }
}
