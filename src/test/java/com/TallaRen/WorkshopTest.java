/*
 * Drives the workshop block through scripted commands (placing blocks, pressing screen buttons,
 * ticking the world) and then checks the block entity and the Steve entities directly.
 * openWorkshop builds the shared setup: a workshop at 0 64 0 with a 3/1/3 area holding one chest
 * at 2 64 1, its screen left open so later presses act on it. The crafting and buying tests skip
 * the world's scheduling and drive a task or goal by hand through start/tick or canStart. The
 * config test rewrites config/tallaren.toml and restores it in a finally block, so its recipe list
 * cannot leak into other tests.
 */
package com.TallaRen;

import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.goal.WorkshopBuyMaterialsGoal;
import com.TallaRen.entity.ai.task.ProcessWorkshopRecipeTask;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.network.workshopblock.WorkshopDeleteRecipePacket;
import com.TallaRen.utils.InventoryUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** The workshop block's area and artisans, custom recipes, the recipe list and the artisan's day. */
class WorkshopTest extends HostTest {

    /** A workshop at 0 64 0 with a chest in its 3/1/3 area, its screen open. */
    private WorkshopblockEntity openWorkshop() {
        // Fills the three size fields with 3, 1 and 3 and confirms, which puts the chest at 2 64 1
        // inside the area; the screen stays open, so callers can press its other buttons next.
        run("place tallaren:workshop_block 0 64 0", "place minecraft:chest 2 64 1", "useon 0 64 0",
                "type 1 3", "type 2 1", "type 3 3", "press Confirm", "tick 1");
        return blockEntity(0, 64, 0);
    }

    private SteveEntity steve(String name) {
        return entities(SteveEntity.class).stream().filter(s -> s.getSteveName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void areaBindManageAndUnbindArtisans() {
        run("give tallaren:steve_spawn_egg 2", "useon 0 63 3", "useon -3 63 -3");
        // Expects the Steves in spawn order, so first is the one from 0 63 3, three blocks from
        // the workshop, against about 4.2 for the one at -3 63 -3.
        SteveEntity first = entities(SteveEntity.class).get(0), second = entities(SteveEntity.class).get(1);
        WorkshopblockEntity ws = openWorkshop();
        assertTrue(ws.isAreaSelected());
        assertEquals(List.of(new BlockPos(2, 64, 1)), ws.getContainerPositions());

        // Bind picks the nearest Steve in the area; capacity 1 greys Bind out.
        run("press Bind", "tick 1");
        assertEquals(List.of(first.m_20148_()), ws.getBoundEntityUUIDs());
        assertEquals("工匠", first.getProfession());
        // Binding sets the Steve's profession label and its work position to the workshop's own
        // coordinates.
        assertArrayEquals(new int[]{0, 64, 0}, first.getWorkPos());
        assertTrue(screen().describe().contains("[Button] Bind (inactive)"));

        // Manage workers: + raises capacity, Bind takes the second Steve, its X releases it.
        run("press Manage Workers", "tick 1", "press +", "press Back", "tick 1", "press Bind", "tick 1");
        // Bound UUIDs keep binding order: the first artisan, then the one taken after capacity
        // rose to 2.
        assertEquals(List.of(first.m_20148_(), second.m_20148_()), ws.getBoundEntityUUIDs());
        run("press Manage Workers", "tick 1", "press X", "tick 1", "press Back", "tick 1");
        assertEquals(List.of(first.m_20148_()), ws.getBoundEntityUUIDs());
        // Releasing through X resets the label on the released Steve only; the first stays bound.
        assertEquals("无", second.getProfession());

        // Unbind releases the artisan; Clear drops the area.
        run("press Unbind", "tick 1", "press Clear", "tick 1");
        assertEquals(0, ws.getBoundEntityCount());
        // After Unbind the work position is 0 -1 0 rather than the workshop's 0 64 0.
        assertArrayEquals(new int[]{0, -1, 0}, first.getWorkPos());
        assertFalse(ws.isAreaSelected());
    }

    @Test
    void processScreenSavesACustomRecipeSummingTheGrid() {
        WorkshopblockEntity ws = openWorkshop();
        // Shift-clicking slot 37 moves 6 wheat into the grid's first slot; 3 more wheat go to slot
        // 4, 2 carrots to slot 8 and 4 bread to slot 9, the output. Saving must sum per item
        // across the grid: wheat 6 + 3 = 9, carrot 2.
        run("press Process", "tick 1",
                "give minecraft:wheat 6", "slot 37 shift",
                "give minecraft:wheat 3", "slot 37", "slot 4",
                "give minecraft:carrot 2", "slot 37", "slot 8",
                "give minecraft:bread 4", "slot 37", "slot 9", "press Save recipe", "tick 1");
        WorkshopRecipe custom = ws.getRecipe("custom_1");
        assertNotNull(custom, ws.getAllRecipes().keySet().toString());
        assertEquals(Map.of("minecraft:wheat", 9, "minecraft:carrot", 2), custom.getIngredients());
        assertEquals("minecraft:bread", custom.getOutput());
        assertEquals(4, custom.getOutputCount());
        // Two default recipes plus the new one make 3.
        assertEquals(3, ws.getRecipeCount());
        // The samples stay in the block's containers.
        assertEquals(6, ws.getInputContainer().m_8020_(0).m_41613_());
        assertEquals(4, ws.getOutputContainer().m_8020_(0).m_41613_());
    }

    @Test
    void saveIsRefusedWithAnEmptyGridOrOutput() {
        WorkshopblockEntity ws = openWorkshop();
        run("press Process", "tick 1", "press Save recipe", "tick 1");
        assertEquals(2, ws.getRecipeCount());
        // Now the grid holds 3 wheat but the output is still empty, so Save is refused again.
        run("give minecraft:wheat 3", "slot 37", "slot 0", "press Save recipe", "tick 1");
        assertEquals(2, ws.getRecipeCount());
        // The refused saves hand out no custom id.
        assertNull(ws.getRecipe("custom_1"));
    }

    @Test
    void recipeListShowsDefaultsAndCustomPagesAndDeletes() {
        WorkshopblockEntity ws = openWorkshop();
        for (String item : List.of("minecraft:carrot", "minecraft:potato")) {
            // Each pass saves "2 of the item into 1 bread", then moves the samples back out (grid
            // slot 0 to 37, output slot 9 to 38) so the next pass starts on an empty grid and
            // output.
            run("press Process", "give " + item + " 2", "slot 37", "slot 0", "give minecraft:bread", "slot 37", "slot 9",
                    "press Save recipe", "tick 1", "slot 0", "slot 37", "slot 9", "slot 38", "press Back");
        }
        // The expected order is the ids sorted: both custom recipes before the two defaults.
        assertEquals(List.of("custom_1", "custom_2", "wheat_to_bread", "wheat_to_seeds"),
                ws.getRecipesSorted().stream().map(WorkshopRecipe::getId).collect(Collectors.toList()));
        run("press Recipes", "tick 1");
        String page1 = screen().describe();
        // Four recipes over two pages, with wheat_to_seeds alone on page 2, means three fit on a
        // page.
        assertTrue(page1.contains("custom_1") && page1.contains("wheat_to_bread") && page1.contains("Page 1 / 2"), page1);
        assertTrue(page1.contains("Needs: ") && page1.contains("Time: 30s - 3 wheat to 1 bread"), page1);
        run("press >");
        assertTrue(screen().describe().contains("wheat_to_seeds"));
        // Del on page 2 removes wheat_to_seeds on the server; the list falls back to one page.
        run("press Del", "tick 1");
        assertNull(ws.getRecipe("wheat_to_seeds"));
        // Three recipes left fit on one page, hence "Page 1 / 1" below.
        assertEquals(3, ws.getRecipeCount());
        assertTrue(screen().describe().contains("Page 1 / 1"));
        // The client and server share the block entity here, so the packet alone is checked too.
        send(new WorkshopDeleteRecipePacket(new BlockPos(0, 64, 0), "custom_1"));
        assertNull(ws.getRecipe("custom_1"));
    }

    @Test
    void defaultRecipesAreParsedFromTheConfigAndBadOnesRejected() throws Exception {
        Path file = Path.of("config", "tallaren.toml");
        String text = Files.readString(file);
        // Fields are id|ingredients|output|time|description. The test expects a to keep only
        // wheat:2, dropping bogus and the zero-count carrot; b to be rejected for its zero output
        // count; c, with only four fields, to be rejected; d to have no valid ingredient left; and
        // e's trailing fields to rejoin into the description "a|b".
        String list = String.join(", ",
                "\"a|minecraft:wheat:2,bogus,minecraft:carrot:0|minecraft:bread:1|5s|partial\"",
                "\"b|minecraft:wheat:1|minecraft:bread:0|1s|zero output\"",
                "\"c|minecraft:wheat:1|minecraft:bread:1|1s\"",
                "\"d|bogus|minecraft:bread:1|1s|no ingredient\"",
                "\"e|minecraft:potato:1|minecraft:bread:2|1s|a|b\"");
        try {
            // "." does not match line breaks, so this replaces the list only when it sits on one
            // line of the file.
            Files.writeString(file, text.replaceFirst("defaultRecipes = \\[.*]", "defaultRecipes = [" + list + "]"));
            // Reloading before the block is placed lets the new workshop start from the rewritten
            // defaults.
            ModLoader.get().reloadConfigs();
            run("place tallaren:workshop_block 0 64 0");
            WorkshopblockEntity ws = blockEntity(0, 64, 0);
            assertEquals(List.of("a", "e"), ws.getRecipesSorted().stream().map(WorkshopRecipe::getId).collect(Collectors.toList()));
            assertEquals(Map.of("minecraft:wheat", 2), ws.getRecipe("a").getIngredients());
            assertEquals("a|b", ws.getRecipe("e").getDescription());
            assertEquals(2, ws.getRecipe("e").getOutputCount());
        } finally {
            // Restoring the text and reloading in finally puts the original defaults back even
            // when an assertion above fails.
            Files.writeString(file, text);
            ModLoader.get().reloadConfigs();
        }
        // With the original config back, the two defaults seen in the other tests return.
        assertEquals(2, Config.defaultWorkshopRecipes.size());
    }

    @Test
    void craftingCountsWholeBatchesCappedAndTakesBasePlusPerCraftTicks() {
        run("place tallaren:workshop_block 0 64 0", "give tallaren:steve_spawn_egg", "useon 0 63 2");
        SteveEntity s = entities(SteveEntity.class).get(0);
        // The work position is set directly, without any binding through the block's screen.
        s.setWorkPos(0, 64, 0);
        // 7 wheat: 7 / 3 = 2 bread batches (wheat_to_bread sorts first), 80 + 2 x 40 = 160 ticks.
        InventoryUtils.addItemSafe(s, new ItemStack(Items.f_42405_, 7));
        assertEquals(160, runTask(s, 8));
        // 7 − 2 × 3 = 1 wheat is left, and each batch yields 1 bread.
        assertEquals(1, InventoryUtils.getCount(s, new ItemStack(Items.f_42405_)));
        assertEquals(2, InventoryUtils.getCount(s, new ItemStack(Items.f_42406_)));
        // 30 wheat with a cap of 4: 4 batches, 80 + 4 x 40 = 240 ticks.
        InventoryUtils.addItemSafe(s, new ItemStack(Items.f_42405_, 29));
        assertEquals(240, runTask(s, 4));
        // 1 + 29 = 30 wheat, minus 4 × 3 used, leaves 18; bread goes from 2 to 2 + 4 = 6.
        assertEquals(18, InventoryUtils.getCount(s, new ItemStack(Items.f_42405_)));
        assertEquals(6, InventoryUtils.getCount(s, new ItemStack(Items.f_42406_)));
    }

    /**
     * Ticks the task by hand until isDone, with a ceiling of 10,000 ticks so a task that never
     * finishes still ends the loop. It returns the number of tick calls, which the crafting test
     * compares with base plus per-craft time.
     */
    private static int runTask(SteveEntity s, int maxCrafts) {
        ProcessWorkshopRecipeTask task = new ProcessWorkshopRecipeTask(maxCrafts);
        task.start(s);
        int ticks = 0;
        while (!task.isDone() && ticks < 10_000) {
            task.tick(s);
            ticks++;
        }
        return ticks;
    }

    @Test
    void materialsAreBoughtOnlyBelowHalfTheTarget() {
        run("place tallaren:workshop_block 0 64 0", "place tallaren:merchant_block 8 64 0",
                "give tallaren:steve_spawn_egg", "useon 0 63 2");
        SteveEntity s = entities(SteveEntity.class).get(0);
        // Work position, money, the container check and a known merchant are all set here, so only
        // stock and the time argument vary below.
        s.setWorkPos(0, 64, 0);
        s.setMoney(50);
        s.setCheckedContainerToday(true);
        s.getMemory().set(MemoryKey.NEAREST_MERCHANT, new BlockPos(8, 64, 0), 10_000);
        WorkshopBuyMaterialsGoal goal = new WorkshopBuyMaterialsGoal();
        // wheat_to_bread: 3 per batch x 8 batches = 24, half is 12.
        InventoryUtils.addItemSafe(s, new ItemStack(Items.f_42405_, 12));
        // At exactly 12, half the target, the goal does not start; it needs stock strictly below
        // half.
        assertFalse(goal.canStart(s, 3000));
        InventoryUtils.removeExact(s, new ItemStack(Items.f_42405_), 1);
        assertTrue(goal.canStart(s, 3000));
        // The same 11 wheat is refused at 12000, so canStart also depends on the time passed in.
        assertFalse(goal.canStart(s, 12000));
    }

    @Test
    void theArtisansDayRunsOnTheModsOwnAi() {
        run("give tallaren:steve_spawn_egg", "useon 0 63 3");
        WorkshopblockEntity ws = openWorkshop();
        // Each "give, slot 54, slot 0" with a chest open moves the given stack into the chest's
        // first slot. This puts 64 emeralds in the chest at 1 64 8, beside the home at 0 64 6, 64
        // wheat at the merchant's chest and 192 emeralds beside the second home, and binds a
        // second Steve at the merchant block.
        run("press Bind", "tick 1", "close", "place tallaren:home_block 0 64 6", "place minecraft:chest 1 64 8",
                "place tallaren:merchant_block 12 64 0", "place minecraft:chest 13 64 -2",
                "place tallaren:home_block 12 64 6", "place minecraft:chest 13 64 8", "place tallaren:town_block 6 64 -6",
                "tp 1 64 6", "useon 1 64 8", "give minecraft:emerald 64", "slot 54", "slot 0", "close",
                "tp 12 64 1", "useon 13 64 -2", "give minecraft:wheat 64", "slot 54", "slot 0", "close",
                "useon 13 64 8", "give minecraft:emerald 64", "slot 54", "slot 0", "give minecraft:emerald 64", "slot 54", "slot 1",
                "give minecraft:emerald 64", "slot 54", "slot 2", "close",
                "give tallaren:steve_spawn_egg", "useon 12 63 3",
                "useon 12 64 0", "type 1 3", "type 2 1", "type 3 3", "press Confirm", "press Bind", "tick 1", "close");
        // Gives both homes the same 3/1/3 area, each set from two blocks in front of the home.
        for (String x : List.of("12", "0")) {
            run("tp " + x + " 64 4", "useon " + x + " 64 6", "type 1 3", "type 2 1", "type 3 3", "press Confirm", "close");
        }
        SteveEntity artisan = ws.getBoundSteves().get(0);
        // Locale.ROOT keeps a decimal point in the tp coordinates whatever the default locale; the
        // tp stands one block past the artisan on z before the wand is used on it.
        run("give tallaren:steve_wand", "tp 12 64 2", "use", "useon 12 64 6",
                String.format(Locale.ROOT, "tp %.1f 64 %.1f", artisan.m_20185_(), artisan.m_20189_() + 1), "use", "useon 0 64 6",
                "give tallaren:block_wand", "sneak on", "useon 6 64 -6", "useon 0 64 0", "useon 0 64 6", "useon 12 64 0",
                "useon 12 64 6", "sneak off", "tick 200",
                "give minecraft:wheat 48", "useon 2 64 1", "slot 54", "slot 0", "close", "time 24000", "tick 2000");
        Container workshopChest = blockEntity(2, 64, 1), homeChest = blockEntity(1, 64, 8);
        // Morning: money from home, the recipes' wheat from the workshop chest.
        assertEquals(64, artisan.getMoney());
        // The artisan took 24 of the 48 wheat, equal to wheat_to_bread's 3 per batch × 8 batches,
        // the target in the buying test.
        assertEquals(24, InventoryUtils.getCount(artisan, new ItemStack(Items.f_42405_)));
        assertEquals(24, count(workshopChest, Items.f_42405_));
        // All 64 emeralds left the home chest, matching the money asserted above.
        assertEquals(0, count(homeChest, Items.f_42616_));

        // Work hours: crafted, sold bread and bought wheat at the merchant, posted a purchase intent.
        run("tick 4000");
        String log = nbt(artisan);
        assertTrue(log.contains("crafted|minecraft:bread") && log.contains("sold|minecraft:bread")
                && log.contains("bought|minecraft:wheat"), log);
        TownblockEntity town = blockEntity(6, 64, -6);
        assertEquals(artisan.m_20148_(), town.getPurchaseIntents("minecraft:wheat").get(0).requesterId());

        // Evening: everything goes back to the workshop chest and the money home.
        int money = artisan.getMoney();
        int bread = InventoryUtils.getCount(artisan, new ItemStack(Items.f_42406_));
        assertTrue(bread > 0);
        run("time 40500", "tick 1500");
        assertTrue(artisan.getInventory().stream().allMatch(ItemStack::m_41619_), nbt(artisan));
        assertEquals(0, artisan.getMoney());
        assertTrue(count(workshopChest, Items.f_42406_) > 0);
        assertEquals(money, count(homeChest, Items.f_42616_));
        assertTrue(nbt(artisan).contains("workshop_closed"));
    }
}
