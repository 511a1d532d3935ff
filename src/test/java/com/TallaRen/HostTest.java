package com.TallaRen;

import com.TallaRen.example.HostExample;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.BeforeEach;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

/**
 * Base of the job tests: boots TallaRen through the host example as the start does (the mod loads
 * once per process, as in the game), with a fresh world and player for each test.
 */
public abstract class HostTest {
    protected HostExample host;

    @BeforeEach
    void boot() {
        host = new HostExample(Path.of("."));
    }

    /** Runs the host example's commands and returns what they printed (chat lines included). */
    protected String run(String... lines) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            for (String line : lines) host.run(line);
        } finally {
            System.setOut(old);
        }
        String text = out.toString();
        old.print(text);
        return text;
    }

    protected Screen screen() {
        return Minecraft.m_91087_().screen;
    }

    @SuppressWarnings("unchecked")
    protected <T extends BlockEntity> T blockEntity(int x, int y, int z) {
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
        return host.level.getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }
}
