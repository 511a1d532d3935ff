package com.TallaRen;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.example.HostExample;
import com.TallaRen.network.TallaRenNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.BeforeEach;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the job tests: boots TallaRen through the host example as the start does (the mod loads
 * once per process, as in the game), with a fresh world and player for each test.
 */
public abstract class HostTest {
    /**
     * Replaced before every test, so no world, player or block state carries over between tests.
     */
    protected HostExample host;

    @BeforeEach
    void boot() {
        host = new HostExample(Path.of("."));
    }

    /** Runs the host example's commands and returns what they printed (chat lines included). */
    protected String run(String... lines) {
        // System.out is swapped so that each command's output is captured. The finally restores it
        // even if a command throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            for (String line : lines) host.run(line);
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        // Echoed to the real stream so the test log still shows it. A command that throws skips
        // this echo.
        old.print(text);
        return text;
    }

    protected Screen screen() {
        // The current client screen, or null when none is open, as the tests assert.
        return Minecraft.m_91087_().screen;
    }

    @SuppressWarnings("unchecked")
    protected <T extends BlockEntity> T blockEntity(int x, int y, int z) {
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns it. A
        // spot with no block entity gives null.
        return (T) host.level.m_7702_(new BlockPos(x, y, z));
    }

    /** How many of that item the container holds, over all its slots. */
    protected static int count(Container container, Item item) {
        int n = 0;
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_41720_() == item) n += container.m_8020_(i).m_41613_();
        return n;
    }

    /** The entity's saved data as text, as /data get prints it. */
    protected static String nbt(Entity entity) {
        return entity.saveWithoutId(new CompoundTag()).toString();
    }

    protected <T extends Entity> List<T> entities(Class<T> type) {
        // Kept in the level's own order. spawn() and the tests' get(0) rely on it matching spawn
        // order.
        return host.level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** Sends a packet from the client as the screens do and lets the server handle it. */
    protected void send(Object packet) {
        // Running pending server tasks here lets the caller assert on the result at once.
        TallaRenNetworking.sendToServer(packet);
        host.server.runPendingTasks();
    }

    /** Spawns a Steve with the egg on the ground block below (x, z) and returns it. */
    protected SteveEntity spawn(int x, int z) {
        run("give tallaren:steve_spawn_egg", "useon " + x + " 63 " + z);
        List<SteveEntity> all = entities(SteveEntity.class);
        // The last entity listed is taken as the new one.
        return all.get(all.size() - 1);
    }

    /** The n-th Steve spawned in this test's world (1 is the first). */
    protected SteveEntity steve(int n) {
        // Sorted by entity id, which rises with each spawn, rather than by the level's list order.
        return entities(SteveEntity.class).stream().sorted(Comparator.comparingInt(SteveEntity::m_19879_)).toList().get(n - 1);
    }

    /** The Steve's saved activity log as text. */
    protected static String log(SteveEntity steve) {
        return steve.saveWithoutId(new CompoundTag()).m_128469_("ActivityLog").toString();
    }

    /** How many of that item the stacks hold. */
    protected static int count(List<ItemStack> stacks, Item item) {
        return stacks.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    /** How many of that item the Steve carries. */
    protected static int count(SteveEntity steve, Item item) {
        return count(steve.getInventory(), item);
    }
}
