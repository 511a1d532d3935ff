// Host example: boots TallaRen through the stand-in as Forge would, makes a single-player world and a
// player, then runs the player's commands, one a line, from a script file or standard input.
package com.TallaRen.example;

import com.TallaRen.TallaRen;
import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds one server, one level and one player, all built once in the constructor. Every command run
 * afterwards acts on these same objects.
 */
public class HostExample {
    public final ModLoader loader;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;

    /**
     * The order follows the constructor arguments: the level exists before the server that takes
     * it, and the player needs both. ModLoader.startServer is called last, after the player has
     * been added and Minecraft.init has been given the level and player.
     */
    public HostExample(Path gameDir) {
        loader = ModLoader.load(TallaRen.class, gameDir);
        level = new ServerLevel();
        server = new MinecraftServer(level);
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Player"));
        // This is the same call the tp command makes with its three parsed coordinates and two
        // zeros. Here 0.5 is the middle of block 0 on x and z.
        player.m_7678_(0.5, 64, 0.5, 0, 0);
        server.addPlayer(player);
        Minecraft.init(level, player);
        ModLoader.startServer(server);
    }

    /**
     * With a path argument, commands come from that file; otherwise they come from standard input
     * until it ends. Either way, each line goes to run in turn.
     */
    public static void main(String[] args) throws IOException {
        HostExample host = new HostExample(Path.of("."));
        BufferedReader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            // Lines are stripped first, so an indented "# note" is skipped too, and blank lines
            // never reach run.
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Each command is echoed with a "> " prefix, so its output lines follow directly under
            // it.
            System.out.println("> " + line);
            host.run(line);
        }
    }

    /** Runs one command; a mistake in it prints one line and the run goes on. */
    public void run(String line) {
        // Arguments are split on runs of whitespace. The press and type commands reread the raw
        // line, so their text may contain spaces.
        String[] a = line.split("\\s+");
        try {
            // Each case reads its own arguments from a. A missing argument throws
            // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException; both
            // become one error line below.
            switch (a[0]) {
                case "place" -> place(a);
                case "give" -> {
                    // The id goes through id(), so "give diamond 5" looks up minecraft:diamond
                    // with a count of 5. With no count the stack holds 1.
                    Item item = ForgeRegistries.ITEMS.getValue(id(a[1]));
                    if (item == null) throw new IllegalArgumentException("unknown item: " + a[1]);
                    ItemStack stack = new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1);
                    // The index read from f_35977_ is the same one "slot n swap" treats as the
                    // held stack.
                    player.m_150109_().m_6836_(player.m_150109_().f_35977_, stack);
                    System.out.println("holding " + stack.m_41613_() + " " + stack.m_41786_().getString());
                }
                case "useon" -> useOn(pos(a, 1));
                // This is a right-click in the air: the held item's use is called directly for the
                // main hand, with no block or entity involved.
                case "use" -> System.out.println("result: " + held().m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_());
                case "interact" -> interact(entity(a[1]));
                // Left-click entity n: the player hurts it for 1 (LivingEntity.hurt with a player damage source).
                case "attack" -> System.out.println("hurt: " + entity(a[1]).m_6469_(player.m_269291_().playerAttack(player), 1.0F));
                case "sneak" -> {
                    // Any word other than "on" turns sneaking off, so "sneak off" and "sneak no"
                    // act alike. Both the player and the value reached through
                    // Minecraft.m_91087_() are set to the same value.
                    boolean on = a[1].equals("on");
                    player.setShiftKeyDown(on);
                    Minecraft.m_91087_().f_91066_.f_92090_.setDown(on);
                }
                // As with sneak, only the word "on" turns sprinting on.
                case "sprint" -> player.setSprinting(a[1].equals("on"));
                // The label is everything after the first space, so "press Set Area" works. A bare
                // "press" has no space: indexOf gives -1, and the whole word "press" becomes the
                // label.
                case "press" -> press(line.substring(line.indexOf(' ') + 1));
                // Sliders and boxes are counted from 1 among the widgets of that kind on the open
                // screen, in screen order (see nth).
                case "slider" -> nth(AbstractSliderButton.class, Integer.parseInt(a[1])).setSliderValue(Double.parseDouble(a[2]));
                case "type" -> {
                    EditBox box = nth(EditBox.class, Integer.parseInt(a[1]));
                    // The split limit of 3 keeps the rest of the line as one piece, so "type 1 a
                    // b" types "a b". With no text, an empty string is typed.
                    box.typeText(a.length > 2 ? line.split("\\s+", 3)[2] : "");
                }
                case "slot" -> {
                    // Slot numbers are the open menu's own indices. Any third word other than
                    // "shift" or "swap" gives a plain click.
                    if (player.f_36096_ == null) throw new IllegalStateException("no menu is open");
                    // "swap": the held (selected hotbar) stack and the slot's change places, as a number key does.
                    if (a.length > 2 && a[2].equals("swap")) player.f_36096_.swap(Integer.parseInt(a[1]), player.m_150109_().f_35977_, player);
                    else player.f_36096_.clicked(Integer.parseInt(a[1]), a.length > 2 && a[2].equals("shift"), player);
                    server.tick();
                }
                case "screen" -> System.out.println(screen().describe());
                // The mouse button defaults to 0 when no third number is given.
                case "click" -> System.out.println("clicked: " + screen().m_6375_(Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                        a.length > 3 ? Integer.parseInt(a[3]) : 0));
                case "close" -> screen().m_7379_();
                case "tick" -> {
                    // Runs n ticks in a row. An n of 0 or less runs none, but the day time is
                    // still printed.
                    for (int i = Integer.parseInt(a[1]); i > 0; i--) server.tick();
                    System.out.println("day time " + level.m_46468_());
                }
                case "forceload" -> { // as /forceload query: the chunks kept loaded
                    StringBuilder out = new StringBuilder("forced chunks: " + level.getForcedChunks().size());
                    // Each long holds two ints: the low 32 bits print first and the high 32 bits
                    // second. For example, (7L << 32) | 3 prints [3, 7]; a negative low half
                    // prints as negative because the int cast keeps the sign.
                    for (long c : level.getForcedChunks()) out.append(" [").append((int) c).append(", ").append((int) (c >> 32)).append(']');
                    System.out.println(out);
                }
                case "block" -> System.out.println(level.m_8055_(pos(a, 1))); // the block and its state, as the F3 screen shows it
                case "time" -> level.setDayTime(Long.parseLong(a[1]));
                // Only x, y and z are read; the two trailing arguments are zero, as in the
                // constructor.
                case "tp" -> player.m_7678_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), 0, 0);
                case "entities" -> {
                    // Each line reads "id type name at x y z" with one decimal, e.g. "12
                    // minecraft:pig Pig at 3.5 64.0 -2.5". The id printed first is the number that
                    // entity() and other commands take.
                    for (Entity e : level.getAllEntities()) {
                        // A pose other than standing is named after the position (as the game shows a sleeper lying down).
                        System.out.printf("%d %s %s at %.1f %.1f %.1f%s%n", e.m_19879_(),
                                ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()), e.m_7755_().getString(), e.m_20185_(), e.m_20186_(), e.m_20189_(),
                                e.m_20089_() == Pose.STANDING ? "" : " " + e.m_20089_().name().toLowerCase());
                    }
                }
                case "data" -> {
                    // "data block x y z" reads a block entity. Any other second word reads an
                    // entity by id, so "data entity 12" and "data e 12" act alike.
                    if (a[1].equals("block")) {
                        BlockEntity be = level.m_7702_(pos(a, 2));
                        if (be == null) throw new IllegalArgumentException("no block entity there");
                        System.out.println(be.m_187482_());
                    } else {
                        // saveWithoutId fills a fresh tag, so the output carries no entity id key.
                        CompoundTag tag = entity(a[2]).saveWithoutId(new CompoundTag());
                        // As /data does for a player: its held stack as SelectedItem.
                        if (entity(a[2]) == player && !held().m_41619_()) tag.m_128365_("SelectedItem", held().m_41739_(new CompoundTag()));
                        System.out.println(tag);
                    }
                }
                default -> throw new IllegalArgumentException("unknown command: " + a[0]);
            }
            // This line is reached only when the command threw nothing, so a failing command
            // leaves queued tasks for the next successful one.
            server.runPendingTasks();
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            // This handler must stay before the RuntimeException one. Both exceptions are runtime
            // exceptions and would otherwise get the generic message.
            System.out.println("error: bad arguments for " + a[0]);
        } catch (RuntimeException e) {
            // Any other runtime failure lands here and prints its message, and the loop in main
            // goes on. This includes the IllegalArgument and IllegalState exceptions thrown by the
            // helpers.
            System.out.println("error: " + e.getMessage());
        }
    }

    /**
     * The syntax is "place block x y z key=value ...". Properties start at index 5 and are applied
     * in order, starting from the block's default state.
     */
    private void place(String[] a) {
        Block block = ForgeRegistries.BLOCKS.getValue(id(a[1]));
        if (block == null) throw new IllegalArgumentException("unknown block: " + a[1]);
        BlockState state = block.m_49966_();
        for (int i = 5; i < a.length; i++) {
            // The split keeps at most two parts, so only the first "=" separates key and value. A
            // token with no "=" leaves kv with one element; kv[1] then throws and is reported as
            // bad arguments.
            String[] kv = a[i].split("=", 2);
            state = state.withProperty(kv[0], kv[1]);
        }
        level.m_7731_(pos(a, 2), state, 3);
        // pos(a, 2) is parsed again here from the same three arguments used above.
        System.out.println("placed " + a[1] + " at " + pos(a, 2).m_123344_());
    }

    private void useOn(BlockPos pos) {
        // The hit always reports the UP face of pos and is not marked inside the block.
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        // Starting at PASS means a sneaking player holding an item skips the block step and goes
        // straight to the item steps.
        InteractionResult result = InteractionResult.PASS;
        // As the game does: the block's use first, unless the player sneaks with an item in hand.
        if (!player.m_6144_() || held().m_41619_()) {
            BlockState state = level.m_8055_(pos);
            result = state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        }
        // Each later step runs only while the result is still PASS and the hand is not empty, so
        // an empty hand stops after the block step. For example, Townblock returns PASS when a
        // SteveWand is held, so the wand's use-on step runs.
        if (result == InteractionResult.PASS && !held().m_41619_()) {
            result = held().m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        }
        // A click that nothing on the block takes goes on to the item's use, as in the game.
        if (result == InteractionResult.PASS && !held().m_41619_()) {
            result = held().m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_();
        }
        System.out.println("result: " + result);
    }

    private void interact(Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
        // post returns true when a listener cancelled the event. In that case the result set on
        // the event is used, and the entity's own interaction is not called.
        InteractionResult result = MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult()
                : target.m_6096_(player, InteractionHand.MAIN_HAND);
        System.out.println("result: " + result);
    }

    private void press(String label) {
        // "label#n" presses the n-th button with that label (a screen may have two alike).
        int n = label.matches(".*#\\d+") ? Integer.parseInt(label.substring(label.lastIndexOf('#') + 1)) : 1;
        if (label.matches(".*#\\d+")) label = label.substring(0, label.lastIndexOf('#'));
        for (AbstractWidget w : screen().widgets()) {
            // n is decremented only on buttons whose label matches, so the n-th matching button in
            // widget order is chosen. Other widget kinds are ignored.
            if (w instanceof Button b && w.m_6035_().getString().equals(label) && --n == 0) {
                // If either f_93623_ or f_93624_ is false, the command fails rather than looking
                // for a later match.
                if (!b.f_93623_ || !b.f_93624_) throw new IllegalStateException("button is inactive: " + label);
                b.press();
                return;
            }
        }
        throw new IllegalArgumentException("no button '" + label + "' on this screen");
    }

    /**
     * Collects widgets of the class, subclasses included, in screen order and returns the n-th
     * counting from 1. With three EditBoxes, n 3 is the last one, and n 0 or 4 throws.
     */
    private <T extends AbstractWidget> T nth(Class<T> type, int n) {
        List<T> found = new ArrayList<>();
        for (AbstractWidget w : screen().widgets()) if (type.isInstance(w)) found.add(type.cast(w));
        if (n < 1 || n > found.size()) throw new IllegalArgumentException("no " + type.getSimpleName() + " number " + n);
        return found.get(n - 1);
    }

    private Screen screen() {
        // Every widget command goes through here, so each one fails with "no screen is open" when
        // the client has none.
        Screen s = Minecraft.m_91087_().screen;
        if (s == null) throw new IllegalStateException("no screen is open");
        return s;
    }

    private Entity entity(String n) {
        // The argument is the entity's numeric id, the first number printed by the entities
        // command.
        Entity e = level.m_6815_(Integer.parseInt(n));
        if (e == null) throw new IllegalArgumentException("no entity " + n);
        return e;
    }

    private ItemStack held() {
        return player.m_21120_(InteractionHand.MAIN_HAND);
    }

    private static ResourceLocation id(String s) {
        // A name without a namespace gets "minecraft:", so "stone" becomes minecraft:stone, while
        // "tallaren:townblock" is used as given.
        return new ResourceLocation(s.contains(":") ? s : "minecraft:" + s);
    }

    private static BlockPos pos(String[] a, int from) {
        // Reads a[from] to a[from + 2] as x, y and z. Fewer arguments throw
        // ArrayIndexOutOfBoundsException, and non-integers throw NumberFormatException.
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }
}
