/*
 * Tests the farm block and the farmer's AI by driving the test host with scripted commands through
 * run (placing blocks, typing into and pressing screen buttons, ticking), then reading block
 * entities, Steve state, chat output and logs. FARM builds a small farm that several tests reuse,
 * and farmScene replays the setup lines of example/farm.txt that come before its morning section.
 * Single tasks go through runTask, goals are checked with canStart at chosen day times, and trades
 * call TradeService.execute on a shop that market binds to a taxing town.
 */
package com.TallaRen;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.goal.EveningWanderGoal;
import com.TallaRen.entity.ai.goal.FarmerInventoryGoal;
import com.TallaRen.entity.ai.goal.FarmerPatrolGoal;
import com.TallaRen.entity.ai.goal.FarmerTradeGoal;
import com.TallaRen.entity.ai.goal.FarmerWorkGoal;
import com.TallaRen.entity.ai.goal.Goal;
import com.TallaRen.entity.ai.goal.Goals;
import com.TallaRen.entity.ai.goal.StoreInventoryGoal;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.HarvestCropTask;
import com.TallaRen.entity.ai.task.PlantSeedTask;
import com.TallaRen.entity.ai.task.PutItemTask;
import com.TallaRen.entity.ai.task.PutMoneyTask;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.ai.trade.TradeService;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.event.ai.AIEventBus;
import com.TallaRen.event.ai.AIEventListener;
import com.TallaRen.event.ai.FarmAIEvent;
import com.TallaRen.gui.common.BindingManagementScreen;
import com.TallaRen.utils.InventoryUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Farm block (area, farmers) and the farmer's day as the mod's own AI runs it. */
class FarmTest extends HostTest {
    /** A farm block at 6 64 0 with ripe wheat, unripe wheat and two empty farmland. */
    private static final String[] FARM = {
            "place tallaren:farm_block 6 64 0",
            "place minecraft:farmland 5 63 1", "place minecraft:farmland 7 63 1",
            "place minecraft:farmland 6 63 2", "place minecraft:farmland 7 63 -1",
            "place minecraft:wheat 5 64 1 age=7", "place minecraft:wheat 6 64 2 age=3",
            "tp 5 64 3", "useon 6 64 0", "type 1 3", "type 2 1", "type 3 3"};

    /**
     * Reads the BlockState at the given coordinates from the host's level, so tests can check what
     * a task or a day of ticks left there.
     */
    private BlockState block(int x, int y, int z) {
        return host.level.m_8055_(new BlockPos(x, y, z));
    }

    /**
     * Gives -1 for any block that is not a CropBlock. An assertion of age 0 therefore proves a
     * freshly planted crop, not just that something is missing.
     */
    private static int age(BlockState state) {
        return state.m_60734_() instanceof CropBlock crop ? crop.getAge(state) : -1;
    }

    /**
     * Exactly one start and one tick. Each test that uses this asserts right after it, so the task
     * must act within that first tick.
     */
    private static void runTask(AITask task, SteveEntity steve) {
        task.start(steve);
        task.tick(steve);
    }

    @Test
    void farmAreaScanCountsCropsAndFarmlandShowsAndSurvivesSaveAndLoad() {
        // FARM types 3, 1 and 3 into the three range boxes, so the area spans x 3..9, y 63..65 and
        // z -3..3 around 6,64,0.
        run(FARM);
        FarmblockEntity farm = blockEntity(6, 64, 0);
        // Preview only marks the block as previewing with the typed X range. The area stays
        // unselected until Confirm.
        run("press Preview");
        assertTrue(farm.isPreviewing());
        assertEquals(3, farm.getPreviewRangeX());
        assertFalse(farm.isAreaSelected());

        // The scan records both crops, the ripe one at 5,64,1 and the age-3 one at 6,64,2, so crop
        // positions do not depend on ripeness.
        String shown = run("press Confirm", "tick 1", "screen");
        assertTrue(farm.isAreaSelected());
        assertEquals(List.of(new BlockPos(5, 64, 1), new BlockPos(6, 64, 2)), farm.getCropPositions());
        // All four farmland blocks count, including 7,63,-1, which has no crop on it.
        assertEquals(4, farm.getFarmBlockInfos().stream().filter(i -> i.getBlockCategory().equals("farmland")).count());
        assertTrue(shown.contains("Crops: 2"), shown);

        // A new entity built from farm's m_58899_ and m_58900_ receives the tag farm produces, so
        // the assertions below check that the scan survives a save and load.
        FarmblockEntity loaded = new FarmblockEntity(farm.m_58899_(), farm.m_58900_());
        loaded.m_142466_(farm.m_187482_());
        assertTrue(loaded.isAreaSelected());
        assertEquals(3, loaded.getRealRangeZ());
        assertEquals(farm.getCropPositions(), loaded.getCropPositions());
        // Six infos come back after loading, more than the four farmland, so the saved list holds
        // the crop entries as well.
        assertEquals(6, loaded.getFarmBlockInfos().size());

        // Clear ends both the selection and the preview.
        run("press Clear", "tick 1");
        assertFalse(farm.isAreaSelected());
        assertFalse(farm.isPreviewing());

        // Each axis the server takes is clamped to 0..64.
        run("type 1 100", "type 2 -1", "press Confirm", "tick 1");
        // X was typed as 100 and is stored as 64, Y was typed as -1 and is stored as 0. Z was not
        // retyped and keeps the 3 from FARM.
        assertEquals(List.of(64, 0, 3), List.of(farm.getRealRangeX(), farm.getRealRangeY(), farm.getRealRangeZ()));
    }

    @Test
    void aHarvestEventCanceledByItsOwnListenerNeverReachesTheFarmAiListeners() {
        // Records which listener ran and in what order, so one list shows both the delivery and
        // the cancel.
        List<String> heard = new ArrayList<>();
        AIEventListener harvest = event -> {
            heard.add("farm_ai.harvest");
            // Canceling here stops the post before the broader "farm_ai" listener, so the list
            // ends with a single entry.
            event.setCanceled(true);
        };
        AIEventListener farmAi = event -> heard.add("farm_ai");
        // The bus is a shared instance. Both listeners are removed at the end, so they do not hear
        // events posted by other tests.
        AIEventBus bus = AIEventBus.getInstance();
        bus.registerListener("farm_ai.harvest", harvest);
        bus.registerListener("farm_ai", farmAi);
        bus.post(new FarmAIEvent.HarvestEvent(spawn(2, 0), new BlockPos(5, 64, 1), "wheat"));
        bus.unregisterListener("farm_ai.harvest", harvest);
        bus.unregisterListener("farm_ai", farmAi);
        // Checked after unregistering, so the listeners are removed even when the assertion fails.
        assertEquals(List.of("farm_ai.harvest"), heard);
    }

    @Test
    void bindTakesOnlyASteveInTheAreaAndUnbindOwnerReleasesIt() {
        // At x 20 this Steve is outside the farm's x range of 3..9 and must stay unbound
        // throughout.
        SteveEntity outside = spawn(20, 0);
        run(FARM);
        run("press Confirm", "tick 1", "press Bind", "tick 1");
        FarmblockEntity farm = blockEntity(6, 64, 0);
        // The harmless mistake: no Steve in the area, so nothing is bound.
        assertEquals(0, farm.getBoundEntityCount());
        // The profession stays "无", the same value an unbound farmer returns to below.
        assertEquals("无", outside.getProfession());

        // The screen is closed so that useon can open it again once a Steve stands inside the
        // area.
        run("close");
        // At 3,2 this Steve lies inside the area, x 3..9 and z -3..3.
        SteveEntity farmer = spawn(3, 2);
        run("useon 6 64 0", "press Bind", "tick 1");
        assertEquals(1, farm.getBoundEntityCount());
        assertEquals("农民", farmer.getProfession());
        // The work position is the farm block's own position.
        assertArrayEquals(new int[]{6, 64, 0}, farmer.getWorkPos());
        assertEquals("无", outside.getProfession());

        String shown = run("press Manage Workers", "screen");
        assertInstanceOf(BindingManagementScreen.class, screen());
        assertTrue(shown.contains("Owner: " + farmer.getSteveName()), shown);
        run("press Unbind Owner", "tick 1");
        assertEquals(0, farm.getBoundEntityCount());
        assertEquals("无", farmer.getProfession());
        // After unbinding, the work position's y is -1, which marks it as unset.
        assertEquals(-1, farmer.getWorkPos()[1]);
    }

    /** The scene of example/farm.txt: homes, farm, shop, town, both Steves bound, at night. */
    private void farmScene() throws Exception {
        List<String> scene = new ArrayList<>();
        // The file is resolved against the basedir system property, or against the current
        // directory when that property is not set.
        for (String line : Files.readAllLines(Path.of(System.getProperty("basedir", "."), "example", "farm.txt"))) {
            // Only the setup before the morning section is replayed. Blank lines and lines
            // starting with "#" are skipped.
            if (line.startsWith("# Morning")) break;
            if (!line.isBlank() && !line.startsWith("#")) scene.add(line);
        }
        run(scene.toArray(String[]::new));
    }

    @Test
    void theFarmersDayRunsOnTheModsOwnAi() throws Exception {
        farmScene();
        // Index 0 is taken as the farmer and index 1 as the merchant, in the order entities
        // returns them. The two profession assertions below confirm that order.
        SteveEntity farmer = entities(SteveEntity.class).get(0), merchant = entities(SteveEntity.class).get(1);
        ChestBlockEntity chest = blockEntity(-2, 64, 0);
        TownblockEntity town = blockEntity(-4, 64, 8);
        assertEquals("农民", farmer.getProfession());
        assertEquals("商人", merchant.getProfession());

        // Morning: everything it takes leaves the home chest.
        run("tick 4200");
        // The three item kinds the farmer takes from the home chest are all gone from it.
        assertEquals(0, count(chest, Items.f_42404_) + count(chest, Items.f_42406_) + count(chest, Items.f_42616_));
        assertEquals(128, farmer.getMoney());
        assertEquals(40, InventoryUtils.getCount(farmer, Items.f_42405_));
        assertEquals(3, InventoryUtils.getCount(farmer, Items.f_42404_));

        // Working hours: trade with the merchant Steve, harvest and replant.
        String noon = run("tick 2300");
        assertTrue(noon.contains("[chat] " + farmer.getSteveName() + ": I'd like to sell 1"), noon);
        assertTrue(log(farmer).contains("sold|minecraft:wheat|1|"), log(farmer));
        assertTrue(log(merchant).contains("merchant_trade_bought|" + farmer.getSteveName() + "|minecraft:wheat|1|"));
        // The sale raises the relationship on both sides, each Steve keyed by the other's
        // m_20148_.
        assertTrue(farmer.getRelationshipValue(merchant.m_20148_()) > 0 && merchant.getRelationshipValue(farmer.m_20148_()) > 0);
        // The town receives tax from the sale.
        assertTrue(town.getMoney() > 0);
        // The four ripe crops were harvested and replanted at age 0.
        assertEquals(0, age(block(5, 64, 1)));
        assertEquals(0, age(block(7, 64, 1)));
        assertEquals(0, age(block(5, 64, -1)));
        assertEquals(0, age(block(7, 64, -1)));
        // The unripe crop at 6,64,2 is left alone at age 3.
        assertEquals(3, age(block(6, 64, 2)));
        assertTrue(log(farmer).contains("harvested|minecraft:wheat|2"), log(farmer));

        // Evening: items and money go into the home chest.
        run("tick 15300");
        // The failure message is a supplier, so the inventory, position and log text are built
        // only if the assertion fails.
        assertTrue(farmer.getInventory().isEmpty(), () -> farmer.getInventory() + " " + farmer.m_20183_() + " " + log(farmer));
        assertEquals(0, farmer.getMoney());
        // Money goes into the chest as Items.f_42616_, so a count above zero shows the money was
        // stored there.
        assertTrue(count(chest, Items.f_42405_) >= 40 && count(chest, Items.f_42616_) > 0);

        // Night: asleep in its bed.
        run("tick 1200");
        assertTrue(farmer.m_5803_());
        assertEquals(new BlockPos(2, 64, -2), farmer.m_20183_());
    }

    @Test
    void aRipeCropOnFarmlandThatWasBareAtTheScanIsHarvested() throws Exception {
        farmScene();
        SteveEntity farmer = entities(SteveEntity.class).get(0);
        // The crop is placed after the scan has already run. 6500 ticks then cover the morning and
        // part of the working hours.
        run("place minecraft:wheat 7 64 -1 age=7", "tick 6500");
        assertEquals(0, age(block(7, 64, -1)));
        // The harvest count of 3 includes this crop, which was not in the scanned crop list.
        assertTrue(log(farmer).contains("harvested|minecraft:wheat|3"), log(farmer));
    }

    @Test
    void harvestTakesOnlyRipeCropsWithDropsByAge() {
        SteveEntity steve = spawn(3, 3);
        run("place minecraft:farmland 5 63 1", "place minecraft:wheat 5 64 1 age=6",
                "place minecraft:farmland 7 63 1", "place minecraft:wheat 7 64 1 age=7");
        // Age 6 is not ripe, so the task changes neither the block nor the inventory.
        runTask(new HarvestCropTask(new BlockPos(5, 64, 1)), steve);
        assertEquals(6, age(block(5, 64, 1)));
        assertTrue(steve.getInventory().isEmpty());

        // The position may be the farmland under the crop.
        runTask(new HarvestCropTask(new BlockPos(7, 63, 1)), steve);
        assertTrue(block(7, 64, 1).m_60795_());
        // Exactly one Items.f_42405_ drops. The count of f_42404_ is only bounded below, so any
        // larger drop still passes.
        assertEquals(1, InventoryUtils.getCount(steve, Items.f_42405_));
        assertTrue(InventoryUtils.getCount(steve, Items.f_42404_) >= 1);
    }

    @Test
    void replantingPlantsTheCropOfTheSeedCarriedAndOnlyOnFarmland() {
        SteveEntity steve = spawn(3, 3);
        run("place minecraft:farmland 5 63 1", "place minecraft:farmland 7 63 1");
        // The Steve carries 5 of Items.f_42405_ and 2 of Items.f_42619_.
        steve.setInventory(new ArrayList<>(List.of(new ItemStack(Items.f_42405_, 5), new ItemStack(Items.f_42619_, 2))));
        // The task plants the crop that matches f_42619_, even though f_42405_ comes first in the
        // list, and uses up one seed (2 becomes 1).
        runTask(new PlantSeedTask(new BlockPos(5, 64, 1)), steve);
        assertSame(Blocks.f_50249_, block(5, 64, 1).m_60734_());
        assertEquals(0, age(block(5, 64, 1)));
        assertEquals(1, InventoryUtils.getCount(steve, Items.f_42619_));

        // There is no farmland under 6,64,1, so nothing is planted and no seed is spent.
        runTask(new PlantSeedTask(new BlockPos(6, 64, 1)), steve); // ground, not farmland
        assertTrue(block(6, 64, 1).m_60795_());
        assertEquals(1, InventoryUtils.getCount(steve, Items.f_42619_));

        // With only f_42404_ in the inventory, the same task plants a different block,
        // Blocks.f_50092_, and leaves 1 of the 2 seeds.
        steve.setInventory(new ArrayList<>(List.of(new ItemStack(Items.f_42404_, 2))));
        runTask(new PlantSeedTask(new BlockPos(7, 64, 1)), steve);
        assertSame(Blocks.f_50092_, block(7, 64, 1).m_60734_());
        assertEquals(1, InventoryUtils.getCount(steve, Items.f_42404_));
    }

    @Test
    void goalsKeepToTheirDayTimeWindows() {
        run("place minecraft:farmland 5 63 1", "place minecraft:wheat 5 64 1 age=7");
        SteveEntity farmer = spawn(3, 3);
        // Carrying items makes the put-away goal eligible in the evening, as the store row below
        // expects.
        farmer.setInventory(new ArrayList<>(List.of(new ItemStack(Items.f_42405_, 5))));
        farmer.getMemory().set(MemoryKey.HOME_POS, new BlockPos(0, 64, 0), 10_000L);
        farmer.getMemory().set(MemoryKey.FARM_HARVEST_POSITIONS, List.of(new BlockPos(5, 64, 1)), 10_000L);
        Goal morning = new FarmerInventoryGoal(), work = new FarmerWorkGoal(), patrol = new FarmerPatrolGoal(),
                wander = new EveningWanderGoal(), store = new StoreInventoryGoal(), sleep = new Goals.SleepGoal();
        // Each day boundary appears on both sides (1999/2000, 11999/12000, 16499/16500,
        // 17999/18000), so an off-by-one at any edge fails.
        long[] times = {1999, 2000, 11999, 12000, 16499, 16500, 17999, 18000};
        // One row per goal and one column per time. Work runs 2000..11999, wander 12000..16499,
        // store from 16500, and sleep from 18000.
        boolean[][] expected = {
                {true, false, false, false, false, false, false, false},   // morning stocking
                {false, true, true, false, false, false, false, false},    // harvest work (a ripe crop)
                {false, false, false, false, false, false, false, false},  // patrol: there is work
                {false, false, false, true, true, false, false, false},    // evening wander
                {false, false, false, false, false, true, true, true},     // put away (carries wheat)
                {false, false, false, false, false, false, false, true}};  // sleep
        Goal[] goals = {morning, work, patrol, wander, store, sleep};
        for (int g = 0; g < goals.length; g++) {
            for (int t = 0; t < times.length; t++) {
                // The message names the goal's id and the time, so a failure points at the exact
                // cell of the table.
                assertEquals(expected[g][t], goals[g].canStart(farmer, times[t]), goals[g].id() + " at " + times[t]);
            }
        }
        // 23999 is the last tick of the day, and sleep still holds there.
        assertTrue(sleep.canStart(farmer, 23999), "sleep lasts to the day's end");
        // An unripe crop is no work; patrol waits until no positions are remembered at all.
        run("place minecraft:wheat 5 64 1 age=2");
        // The remembered position is now unripe, so work cannot start. Patrol cannot start either,
        // because the list is still not empty.
        assertFalse(work.canStart(farmer, 2000) || patrol.canStart(farmer, 2000));
        farmer.getMemory().set(MemoryKey.FARM_HARVEST_POSITIONS, List.of(), 10_000L);
        // Once the list is empty, patrol runs through the whole working window, 2000..11999, and
        // stops at 12000.
        assertTrue(patrol.canStart(farmer, 2000) && patrol.canStart(farmer, 11999) && !patrol.canStart(farmer, 12000));

        // Trade waits for the morning check and stays in working hours.
        farmer.setNeedSellToday(true);
        farmer.getMemory().set(MemoryKey.NEAREST_MERCHANT, new BlockPos(0, 64, 12), 10_000L);
        // The sell flag and the nearest merchant are already set, yet trade stays off until the
        // container-checked flag is true.
        assertFalse(new FarmerTradeGoal().canStart(farmer, 3000));
        farmer.setCheckedContainerToday(true);
        assertTrue(new FarmerTradeGoal().canStart(farmer, 3000));
        // Even when every flag is set, the trade window excludes 1999 and 12000.
        assertFalse(new FarmerTradeGoal().canStart(farmer, 1999));
        assertFalse(new FarmerTradeGoal().canStart(farmer, 12000));
    }

    /** A merchant block in a town taxing at rate, its bound merchant Steve and a trader. */
    private SteveEntity[] market(double rate) {
        run("place tallaren:town_block -4 64 8", "place tallaren:merchant_block 0 64 12");
        SteveEntity merchant = spawn(0, 14), trader = spawn(2, 10);
        MerchantblockEntity shop = blockEntity(0, 64, 12);
        // The merchant is bound directly on the block entity, without going through a screen.
        shop.bindEntity(merchant);
        // Linking the shop to the town sends the tax on each trade to that town's money.
        shop.setTownPos(new BlockPos(-4, 64, 8));
        ((TownblockEntity) blockEntity(-4, 64, 8)).setTaxRateOverride(rate);
        return new SteveEntity[]{merchant, trader};
    }

    @Test
    void aSaleChecksTheMerchantsMoneyAndRoomAndPaysTheTaxToTheTown() {
        SteveEntity[] s = market(0.5);
        SteveEntity merchant = s[0], trader = s[1];
        MerchantblockEntity shop = blockEntity(0, 64, 12);
        TownblockEntity town = blockEntity(-4, 64, 8);
        shop.setBuyPrice("minecraft:wheat", 10);
        trader.setInventory(new ArrayList<>(List.of(new ItemStack(Items.f_42405_, 10))));

        // The merchant starts with no money, so the sale fails before anything moves, and the
        // trader keeps all 10.
        TradeResult result = TradeService.execute(trader, merchant, shop, TradeRequest.sell(Items.f_42405_, 10));
        assertEquals("merchant_no_money", result.reason());
        assertEquals(10, InventoryUtils.getCount(trader, Items.f_42405_));

        merchant.setMoney(100);
        result = TradeService.execute(trader, merchant, shop, TradeRequest.sell(Items.f_42405_, 10));
        // A new merchant wants stock for no demand yet: room for 1.
        assertTrue(result.success());
        assertEquals(1, result.executedQuantity());
        // Worked: 1 unit at price 10 pays the trader 10, and the 0.5 tax on it is 5 for the town.
        // The merchant pays both, so 100 becomes 85.
        assertEquals(10, trader.getMoney());
        assertEquals(85, merchant.getMoney());
        assertEquals(5, town.getMoney());
        assertEquals(9, InventoryUtils.getCount(trader, Items.f_42405_));
        assertEquals(1, InventoryUtils.getCount(merchant, Items.f_42405_));

        // The merchant now holds 1 unit, its whole room, so the remaining 9 are refused.
        result = TradeService.execute(trader, merchant, shop, TradeRequest.sell(Items.f_42405_, 9));
        assertEquals("merchant_stock_full", result.reason());
        shop.setBuyPrice("minecraft:wheat", 0);
        // A buy price of 0 is reported as a missing price, not as a trade worth nothing.
        assertEquals("missing_buy_price", TradeService.execute(trader, merchant, shop, TradeRequest.sell(Items.f_42405_, 9)).reason());
    }

    @Test
    void aPurchaseChecksStockAndMoneyAndBuysWhatTheTaxedBudgetAllows() {
        SteveEntity[] s = market(0.1);
        SteveEntity merchant = s[0], trader = s[1];
        MerchantblockEntity shop = blockEntity(0, 64, 12);
        TownblockEntity town = blockEntity(-4, 64, 8);
        shop.setSellPrice("minecraft:wheat_seeds", 10);

        TradeResult result = TradeService.execute(trader, merchant, shop, TradeRequest.buy(Items.f_42404_, 5));
        // The failed purchase is remembered as unmet demand for the 5 units asked for.
        assertEquals("merchant_no_stock", result.reason());
        assertEquals(5, shop.getUnmetBuyDemand().get("minecraft:wheat_seeds"));

        merchant.setInventory(new ArrayList<>(List.of(new ItemStack(Items.f_42404_, 10))));
        // The merchant now has stock, but the trader has no money.
        assertEquals("buyer_no_money", TradeService.execute(trader, merchant, shop, TradeRequest.buy(Items.f_42404_, 5)).reason());

        trader.setMoney(25);
        result = TradeService.execute(trader, merchant, shop, TradeRequest.buy(Items.f_42404_, 5));
        // 2 cost 20 + 2 tax = 22; 3 would cost 33.
        assertEquals(2, result.executedQuantity());
        assertEquals(22, result.paidTotal());
        assertEquals(3, trader.getMoney());
        // The merchant gets only the price, 2 × 10. The buyer pays the tax on top, unlike a sale,
        // where the merchant pays it.
        assertEquals(20, merchant.getMoney());
        assertEquals(2, town.getMoney());
        assertEquals(2, InventoryUtils.getCount(trader, Items.f_42404_));
        assertEquals(8, InventoryUtils.getCount(merchant, Items.f_42404_));
    }

    @Test
    void eveningPutAwayTopsUpPartialStacksBeforeEmptySlots() {
        // The home area is 3/1/3 around 0,64,0, so the chest at -2,64,0 is inside it.
        run("place tallaren:home_block 0 64 0", "place minecraft:chest -2 64 0", "tp 0 64 2", "useon 0 64 0",
                "type 1 3", "type 2 1", "type 3 3", "press Confirm", "tick 1", "close");
        ChestBlockEntity chest = blockEntity(-2, 64, 0);
        // The chest starts with 60 in slot 0, slot 1 empty, 10 in slot 2, and 62 of Items.f_42616_
        // in slot 3.
        chest.m_6836_(0, new ItemStack(Items.f_42405_, 60));
        chest.m_6836_(2, new ItemStack(Items.f_42405_, 10));
        chest.m_6836_(3, new ItemStack(Items.f_42616_, 62));
        SteveEntity steve = spawn(3, 3);
        steve.setHomePos(0, 64, 0);
        steve.setInventory(new ArrayList<>(List.of(new ItemStack(Items.f_42405_, 10))));
        steve.setMoney(5);

        // The 10 carried items fill partial stacks first: 4 take slot 0 from 60 to 64, and 6 take
        // slot 2 from 10 to 16. The empty slot 1 is not used.
        runTask(new PutItemTask(PutItemTask.Target.HOME), steve);
        // Money is stored as Items.f_42616_. Of the 5, 2 take slot 3 from 62 to 64, and the other
        // 3 go into the first empty slot, slot 1.
        runTask(new PutMoneyTask(), steve);
        assertEquals(64, chest.m_8020_(0).m_41613_());
        assertTrue(chest.m_8020_(1).m_41720_() == Items.f_42616_);
        assertEquals(16, chest.m_8020_(2).m_41613_());
        assertEquals(64, chest.m_8020_(3).m_41613_());
        assertEquals(3, chest.m_8020_(1).m_41613_());
        assertTrue(steve.getInventory().isEmpty());
        assertEquals(0, steve.getMoney());
    }
}
