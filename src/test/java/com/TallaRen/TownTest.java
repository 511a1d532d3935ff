/*
 * Tests for the town block, each driven through a host that runs text commands, such as placing
 * blocks, using items, typing into boxes, pressing buttons and ticking. The tests then read the
 * town block entity and Steve entities directly. The helpers build a town with a confirmed area,
 * and daysTown adds a full working town. Most tests confirm the area before pressing anything
 * else, since the later steps act on the scan and the bindings made then. awayAndBack moves the
 * player far off and back so that the town's offline catch-up runs on return.
 */
package com.TallaRen;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.townblock.TownCurrencyMenu;
import com.TallaRen.gui.townblock.TownManagementScreen;
import com.TallaRen.network.townblock.TownSaveCurrencyRulesPacket;
import com.TallaRen.network.townblock.TownSavePolicyPacket;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.PlayerCurrencyExchange;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The town block's screens and settings, its daily finance, force-loading and the offline catch-up. */
class TownTest extends HostTest {
    /**
     * Position of every town block these tests place, used when a packet is built directly.
     */
    private static final BlockPos TOWN = new BlockPos(0, 64, 0);

    /**
     * Fetches the entity at TOWN again on each call, so assertions read its current state after
     * commands have run.
     */
    private TownblockEntity town() {
        return blockEntity(0, 64, 0);
    }

    /** A shop (merchant block) linked to the town with the block wand. */
    private static final String[] SHOP = {"place tallaren:merchant_block 0 64 5", "give tallaren:block_wand", "sneak on",
            "useon 0 64 0", "useon 0 64 5", "sneak off"};

    /** The town block with the given extra commands, its screen opened and the area 8/3/8 confirmed. */
    private void buildTown(String... setup) {
        // The placement comes first so that setup commands such as spawning Steves or wand links
        // have a town block to act on.
        run("place tallaren:town_block 0 64 0");
        // After setup, the block is used to open its screen, and boxes 1, 2 and 3 get 8, 3 and 8
        // before Confirm; the closing tick lets the server apply the area.
        run(setup);
        run("give minecraft:air", "useon 0 64 0", "type 1 8", "type 2 3", "type 3 8", "press Confirm", "tick 1");
    }

    /**
     * The days town: an official (Steve 1, bound first), a farmer (3) living at a home with a
     * chest and a bed and working a farm of four ripe carrots, and a merchant (2) at a shop
     * linked to the town with the block wand.
     */
    private void daysTown() {
        // Steve 1 is spawned here, before the crops and the other Steves, so that the first Bind
        // on the open town screen picks it as the official.
        buildTown("place tallaren:merchant_block 0 64 5", "place tallaren:home_block 4 64 -1", "place minecraft:chest 5 64 0",
                "place minecraft:red_bed 5 64 -2 part=head facing=south", "place minecraft:red_bed 5 64 -3 part=foot facing=south",
                "place tallaren:farm_block 0 64 -2", "give tallaren:steve_spawn_egg", "useon -5 63 -5");
        // Loops x from -2 to -1 and z from -4 to -3, which gives four farmland blocks with age-7
        // carrots above them, all inside the farm block's 2/2/2 area.
        for (int x = -2; x <= -1; x++) {
            for (int z = -4; z <= -3; z++) run("place minecraft:farmland " + x + " 63 " + z, "place minecraft:carrots " + x + " 64 " + z + " age=7");
        }
        // Steve 2 is spawned near the shop and Steve 3 near the home; they start unbound, because
        // the town screen's Bind has already run.
        run("press Bind", "close", "give tallaren:steve_spawn_egg 2", "useon 1 63 6", "useon 2 63 -1", "give minecraft:air");
        // Each work block gets a 2/2/2 area and a Bind from its own screen, in the order shop,
        // home, farm, so Steve 2 is bound at the shop and Steve 3 at the home and the farm.
        for (String block : new String[]{"0 64 5", "4 64 -1", "0 64 -2"}) {
            run("useon " + block, "type 1 2", "type 2 2", "type 3 2", "press Confirm", "press Bind", "close");
        }
        // The wand links the town to the shop, and the town screen is confirmed again so the
        // town's block scan includes the shop, home and farm.
        run("give tallaren:block_wand", "sneak on", "useon 0 64 0", "useon 0 64 5", "sneak off",
                "give minecraft:air", "useon 0 64 0", "press Confirm", "close");
    }

    /** The town with two officials bound through its screen (capacity raised to 2), the Officials screen open. */
    private void twoOfficials() {
        // Steve 1 is spawned before the screen opens, so the first Bind makes it the official.
        buildTown("give tallaren:steve_spawn_egg", "useon 0 63 -3");
        // Capacity starts at one official, so it is raised with + before the second Steve at 1 63
        // 1 can be bound. The Officials screen is left open for the test.
        run("press Bind", "press Officials", "tick 1", "press +", "press Back", "close", "give tallaren:steve_spawn_egg", "useon 1 63 1",
                "give minecraft:air", "useon 0 64 0", "press Bind", "press Officials", "tick 1");
    }

    /** Leaves for the given ticks (far enough that nothing there ticks) and comes back at the given day time. */
    private void awayAndBack(int ticks, long dayTime) {
        // The time is set while the player is away, so the town sees the gap between its last
        // stamp and the new time only on return, and the final tick runs the catch-up.
        run("tp 1000 64 1000", "tick " + ticks, "time " + dayTime, "tp 0 64 0", "tick 1");
    }

    @Test
    void confirmScansTheWorkBlocksInTheArea() {
        // The home block at 20 64 20 lies outside the 6/3/6 area confirmed later, so only one home
        // block is expected in the scan.
        String out = run("place tallaren:town_block 0 64 0", "place tallaren:home_block 4 64 0", "place tallaren:farm_block -4 64 0",
                "place tallaren:merchant_block 0 64 4", "place tallaren:workshop_block 0 64 -4", "place tallaren:resource_block 4 64 4",
                "place tallaren:home_block 20 64 20", "useon 0 64 0",
                // Mistake: a blank box sends nothing.
                "type 1", "press Confirm", "tick 1");
        assertFalse(town().isAreaSelected());
        assertEquals(0, town().getRealRangeX());
        // Preview shows the area without selecting it, so Clear has to come before Confirm records
        // it.
        run("type 1 6", "type 2 3", "type 3 6", "press Preview");
        assertTrue(town().isPreviewing());
        assertFalse(town().isAreaSelected());
        run("press Clear", "press Confirm", "tick 1");
        assertTrue(town().isAreaSelected());
        assertFalse(out.contains("error"), out);
        List<String> types = town().getBlockInfos().stream().map(TownblockEntity.BlockInfo::getBlockType).sorted().toList();
        assertEquals(List.of("farm_block", "home_block", "merchant_block", "resource_block", "workshop_block"), types);
        assertTrue(screen().describe().contains("Area set: Yes"));

        // Each axis the server takes is clamped to 0..64.
        run("type 1 100", "type 2 -1", "press Confirm", "tick 1");
        // Box 1 sent 100 and is clamped to 64, box 2 sent -1 and is clamped to 0, and box 3 keeps
        // the 6 it had before.
        assertEquals(List.of(64, 0, 6), List.of(town().getRealRangeX(), town().getRealRangeY(), town().getRealRangeZ()));
    }

    @Test
    void bindMakesTheNearestSteveAnOfficialAndUnbindReleasesIt() {
        // Steve 1 at 0 63 -2 is nearer the town block than Steve 2 at 5 63 5, so Bind picks Steve
        // 1.
        buildTown("give tallaren:steve_spawn_egg 2", "useon 0 63 -2", "useon 5 63 5");
        run("press Bind", "tick 1");
        SteveEntity official = steve(1);
        assertEquals(List.of(official.m_20148_()), town().getBoundEntityUUIDs());
        assertEquals("公务员", official.getProfession());
        assertEquals(10, town().getOfficialWage(official.m_20148_()));
        run("press Unbind", "tick 1");
        assertTrue(town().getBoundEntityUUIDs().isEmpty());
        assertEquals("无", official.getProfession());
        // Unbinding also removes the official's wage entry, so the OfficialWages list in the
        // town's tag is empty again.
        assertFalse(town().m_187482_().m_128437_("OfficialWages", 10).size() > 0);
    }

    @Test
    void bindSkipsAnOfficialAlreadyBoundForAFartherSteve() {
        buildTown("give tallaren:steve_spawn_egg 2", "useon 0 63 -2", "useon 5 63 5");
        // The second Bind comes after capacity is raised to 2. Steve 1 is still the nearest, but
        // it is already bound, so Steve 2 is taken and listed second.
        run("press Bind", "press Officials", "tick 1", "press +", "press Back", "tick 1", "press Bind", "tick 1");
        assertEquals(List.of(steve(1).m_20148_(), steve(2).m_20148_()), town().getBoundEntityUUIDs());
        assertEquals(2, town().m_187482_().m_128437_("OfficialWages", 10).size());
    }

    @Test
    void policySliderAndUseGlobalAreSavedToTheTown() {
        buildTown(SHOP);
        // Slider 1 at 0.25 sets the tax override, and box 1 sets the offline-days override to 45.
        run("press Management", "press Policy", "slider 1 0.25", "type 1 45", "press Save", "tick 1");
        assertEquals(0.25, town().getTaxRateOverride(), 1e-9);
        assertEquals(0.25, ((MerchantblockEntity) blockEntity(0, 64, 5)).getTownTaxRate(), 1e-9, "the linked shop's trades pay it");
        assertEquals(45, town().getOfflineSimulationMaxDaysOverride());
        assertInstanceOf(TownManagementScreen.class, screen());
        assertTrue(screen().describe().contains("Trade tax: 25%"));
        // Each Use Global button resets its override to the -1 value, which stands for the global
        // setting.
        run("press Policy", "press Use Global#1", "press Use Global#2", "press Save", "tick 1");
        assertEquals(-1.0, town().getTaxRateOverride());
        assertEquals(-1, town().getOfflineSimulationMaxDaysOverride());
    }

    @Test
    void currencyMenuAddsASampleRuleAndSaves() {
        buildTown(SHOP);
        run("give minecraft:cobblestone 3", "press Management", "press Currency", "tick 1");
        assertInstanceOf(TownCurrencyMenu.class, host.player.f_36096_);
        // Mistake: Add with no sample adds nothing; then the sample goes in and is added at 7 money.
        run("type 1 5", "press Add", "slot 28 shift", "tick 1", "type 1 7", "press Add", "tick 1");
        assertFalse(screen().describe().contains("Currency rules:\nblock.minecraft.cobblestone"), "the sample slot is cleared on the client");
        // Up on rule 2 moves cobblestone above the existing emerald rule, so it is listed first
        // after Save.
        run("press Up#2", "press Save", "tick 1");
        List<TownblockEntity.CurrencyRule> rules = town().getCurrencyRulesSorted();
        assertEquals(List.of("minecraft:cobblestone", "minecraft:emerald"), rules.stream().map(TownblockEntity.CurrencyRule::itemKey).toList());
        assertEquals(7, rules.get(0).moneyPerItem());
        // Closing the (still open) server menu gives the sample back.
        run("close");
        // All 3 cobblestones are back, since the one in the sample slot is returned when the menu
        // closes.
        assertEquals(3, count(host.player.m_150109_(), Items.COBBLESTONE));
        // At the linked shop, 8 money is paid with two cobblestones (14) and 6 emeralds come back as change.
        assertTrue(PlayerCurrencyExchange.takeFromPlayer(host.player, blockEntity(0, 64, 5), 8));
        assertEquals(1, count(host.player.m_150109_(), Items.COBBLESTONE));
        assertEquals(6, count(host.player.m_150109_(), Items.f_42616_));
    }

    @Test
    void residentsXExcludesAHomeResident() {
        buildTown("place tallaren:home_block 4 64 0", "give tallaren:steve_spawn_egg", "useon 4 63 1");
        // The Steve spawned by the home is bound there through the home's own 2/2/2 screen, which
        // makes it a town resident with no job.
        run("close", "useon 4 64 0", "type 1 2", "type 2 2", "type 3 2", "press Confirm", "press Bind", "close",
                "useon 0 64 0", "press Residents", "tick 1");
        UUID resident = steve(1).m_20148_();
        assertTrue(screen().describe().contains(steve(1).getSteveName()));
        assertTrue(screen().describe().contains("Unemployed"), screen().describe());
        // Twenty ticks give the exclusion time to reach the server and the refreshed count time to
        // reach the screen.
        run("press X", "tick 20");
        assertTrue(town().isResidentExcluded(resident));
        assertTrue(screen().describe().contains("Residents: 0"));
    }

    @Test
    void forceLoadForcesTheChunksAndRemovalOrOffReleasesThem() {
        buildTown();
        // Force Load is switched on with radius 2 from the town screen. Chunks are forced from
        // chunk -2 to 2 on both axes, which is 5 × 5 = 25, with (-2, 2) as one corner.
        run("press Management", "press Force Load", "press Force Load: Off", "type 1 2", "press Save", "tick 1");
        assertTrue(town().isForceLoadEnabled());
        assertEquals(25, host.level.getForcedChunks().size());
        assertTrue(host.level.getForcedChunks().contains(ChunkPos.asLong(-2, 2)));
        assertTrue(run("screen").contains("Forced: on r2, 25 ch"));
        // Pressing the toggle while it reads On switches it off, and Save releases all 25 chunks.
        run("press Force Load", "press Force Load: On", "press Save", "tick 1");
        assertTrue(host.level.getForcedChunks().isEmpty());
        // Radius 1 forces 3 × 3 = 9 chunks. Replacing the town block with air must release them.
        run("press Force Load", "press Force Load: Off", "type 1 1", "press Save", "tick 1", "close");
        assertEquals(9, host.level.getForcedChunks().size());
        run("place minecraft:air 0 64 0");
        assertTrue(host.level.getForcedChunks().isEmpty());
    }

    @Test
    void forceLoadSavedFromOutOfReachIsRefusedAndForcesNothing() {
        buildTown();
        // The teleport to 40 64 0 happens before Save, so the server gets the packet from a player
        // too far away and changes nothing.
        run("press Management", "press Force Load", "press Force Load: Off", "type 1 2", "tp 40 64 0", "press Save", "tick 1");
        assertFalse(town().isForceLoadEnabled());
        assertTrue(host.level.getForcedChunks().isEmpty());
    }

    @Test
    void employeesSetWagesCapacityAndUnbind() {
        twoOfficials();
        UUID first = steve(1).m_20148_(), second = steve(2).m_20148_();
        assertEquals(List.of(first, second), town().getBoundEntityUUIDs());
        // Wages: 25, and a wage above the limit is clamped to 1000000.
        run("type 1 25", "press Save#1", "type 2 9999999", "press Save#2", "tick 1");
        assertEquals(25, town().getOfficialWage(first));
        assertEquals(1_000_000, town().getOfficialWage(second));
        // Capacity cannot go below the bound count.
        String out = run("press -");
        assertTrue(out.contains("Capacity cannot go below"), out);
        assertEquals(2, town().getBindingCapacity());
        run("press X#2", "tick 1");
        assertEquals(List.of(first), town().getBoundEntityUUIDs());
        assertEquals("无", steve(2).getProfession());
        // After the second official is unbound, only one is bound, so - can now lower capacity to
        // 1.
        run("press -", "tick 1");
        assertEquals(1, town().getBindingCapacity());
    }

    @Test
    void dailyFinanceMintsYesterdaysTradeAndPaysTheOfficialOncePerDay() {
        daysTown();
        MerchantblockEntity shop = blockEntity(0, 64, 5);
        // Sets the official's wage to 5, down from the 10 given on binding.
        run("useon 0 64 0", "press Officials", "tick 1", "type 1 5", "press Save#1", "close");
        // A day's trade at the linked shop (as the trade menu records it): 60 money of bread.
        shop.recordTrade("minecraft:bread", true, 5, 60);
        assertEquals(60, town().m_187482_().m_128451_("TodayRecordedTradeValue"));
        // Daytime 23990 plus 20 ticks crosses the day boundary at 24000, which starts the daily
        // finance run.
        run("time 23990", "tick 20");
        // The next day: 10% of 60 is minted, then the wage of 5 is paid from it.
        assertEquals(6, town().getLastMintedMoney());
        assertEquals(5, steve(1).getMoney());
        assertEquals(1, town().getMoney());
        // A hundred more ticks stay in the same day, so the balances must not change.
        run("tick 100");
        assertEquals(5, steve(1).getMoney(), "paid once a day");
    }

    @Test
    void townPausesWhileNoPlayerIsInItsAreaUnlessForceLoaded() {
        daysTown();
        long stamped = town().getLastStrongLoadedGameTime();
        // At 40 64 40 the player is outside the 8/3/8 area, so the town does not tick and its
        // stamp stays the same.
        run("tp 40 64 40", "tick 50");
        assertEquals(stamped, town().getLastStrongLoadedGameTime(), "paused");
        // Force load is saved with the radius box left as it was, before the player leaves for
        // 1000 64 1000.
        run("tp 0 64 0", "useon 0 64 0", "press Management", "press Force Load", "press Force Load: Off", "press Save", "close",
                "tp 1000 64 1000", "tick 50");
        // Force-loaded, the town keeps running with the player far away.
        assertEquals(host.level.m_46467_(), town().getLastStrongLoadedGameTime());
    }

    @Test
    void offlineCatchUpRunsTheMissedDayAndLeavesSummaries() {
        daysTown();
        // Mistake: back after less than the minimum gap: nothing is simulated.
        awayAndBack(100, 200);
        assertFalse(steve(3).hasOfflineSummary());
        // The town is away for 23000 ticks and back at daytime 20000, so one missed day is run and
        // the town is left at night.
        awayAndBack(23000, 20000);
        Container chest = (Container) host.level.m_7702_(new BlockPos(5, 64, 0));
        assertTrue(count(chest, Items.f_42619_) > 0, "farm yield in the home chest");
        assertTrue(steve(3).hasOfflineSummary());
        assertTrue(steve(1).hasOfflineSummary());
        assertTrue(steve(3).m_5803_(), "the farmer is put to bed at night");
        assertEquals(host.level.m_46467_(), town().getLastStrongLoadedGameTime());
        MerchantblockEntity shop = blockEntity(0, 64, 5);
        assertTrue(shop.getInventory().getOrDefault(ItemStackKey.keyOf(new ItemStack(Items.f_42619_)), 0) > 0,
                "half the yield sold to the shop");
    }

    @Test
    void policyPacketClampsTaxAndDays() {
        buildTown();
        // A tax of 2.5 is clamped to 1.0, and 500 days is clamped to 180.
        send(new TownSavePolicyPacket(TOWN, 2.5, 500));
        assertEquals(1.0, town().getTaxRateOverride());
        assertEquals(180, town().getOfflineSimulationMaxDaysOverride());
        // A day count of 0 sets the override back to -1, the global value.
        send(new TownSavePolicyPacket(TOWN, 0.1, 0));
        assertEquals(-1, town().getOfflineSimulationMaxDaysOverride());
        // The screen's day box clamps too: 999 days saves 180.
        run("press Management", "press Policy", "type 1 999", "press Save", "tick 1");
        assertEquals(180, town().getOfflineSimulationMaxDaysOverride());
    }

    @Test
    void currencyRulesKeepSixteenResolvableRulesWithRatesInRange() {
        buildTown();
        List<TownblockEntity.CurrencyRule> rules = new ArrayList<>();
        // The first rule names an item that cannot be resolved, so it is dropped.
        rules.add(new TownblockEntity.CurrencyRule("minecraft:nothing", 5, 0));
        // A rate of 2,000,000 is clamped down to 1,000,000, and bread's -4 (next line) is raised
        // to 1.
        rules.add(new TownblockEntity.CurrencyRule("minecraft:wheat", 2_000_000, 1));
        rules.add(new TownblockEntity.CurrencyRule("minecraft:bread", -4, 2));
        // Adds 17 emerald rules with i from 3 to 19, making 20 rules in total. Only rules 0 to 15
        // are read, and one emerald rule is saved: the one with i = 15.
        for (int i = 3; i < 20; i++) rules.add(new TownblockEntity.CurrencyRule("minecraft:emerald", i, i));
        send(new TownSaveCurrencyRulesPacket(TOWN, rules));
        List<TownblockEntity.CurrencyRule> saved = town().getCurrencyRulesSorted();
        assertEquals(List.of("minecraft:wheat", "minecraft:bread", "minecraft:emerald"), saved.stream().map(TownblockEntity.CurrencyRule::itemKey).toList());
        assertEquals(1_000_000, saved.get(0).moneyPerItem());
        assertEquals(1, saved.get(1).moneyPerItem());
        // Only the first 16 rules are read: the last emerald rule kept is number 15 (rate 15).
        assertEquals(15, saved.get(2).moneyPerItem());
    }

    @Test
    void mintIsCappedAtTheDailyMaximum() {
        daysTown();
        // Recorded trade of 20,000 at the 10% mint rate would give 2,000. The daily maximum caps
        // the mint at 1,000, while the full trade value is kept as the day's mint basis.
        town().recordTradeValue(20_000);
        town().recordProduction("minecraft:bread", 100);
        run("time 23990", "tick 20");
        assertEquals(1000, town().getLastMintedMoney());
        assertEquals(20_000, town().getLastMintTradeValue());
    }

    @Test
    void salaryStopsAtTheFirstOfficialTheTreasuryCannotPay() {
        twoOfficials();
        // Wage 8 for the first official; the second keeps the default of 10.
        run("type 1 8", "press Save#1", "close");
        // Worked case: a treasury of 12 pays 8, leaving 4. The second wage of 10 is more than 4,
        // so payment stops there.
        town().addMoney(12);
        run("time 23990", "tick 20");
        assertEquals(8, steve(1).getMoney());
        assertEquals(0, steve(2).getMoney(), "10 is more than the 4 left");
        assertEquals(4, town().getMoney());
        town().addMoney(20);
        // Money added later in the same day does not start a second payment.
        run("tick 100");
        assertEquals(0, steve(2).getMoney(), "not retried the same day");
    }

    @Test
    void simulatedDaysAreCappedByThePolicy() {
        daysTown();
        // Sets the town's offline-days override to 2.
        run("useon 0 64 0", "press Management", "press Policy", "type 1 2", "press Save", "close");
        // Away 3 × 24000 + 100 = 72,100 ticks and back at daytime 92,000, so about three days
        // pass, but the cap limits the simulation to 2.
        awayAndBack(3 * 24000 + 100, 3 * 24000 + 20000);
        CompoundTag log = steve(3).saveWithoutId(new CompoundTag());
        // The farmer's saved tag records a sleep placement for day 2 of the offline run.
        assertTrue(log.toString().contains("offline_position_sleep|2"), log.toString());
        assertTrue(steve(3).getOfflineSummary().getString().startsWith("2 days offline"), steve(3).getOfflineSummary().getString());
    }

    @Test
    void offlinePlacementFollowsTheTimeOfDay() {
        daysTown();
        // Day: the official goes to the town block, the farmer and the merchant to their work blocks.
        awayAndBack(6100, 6000);
        // Each position check accepts a value up to 4*4 + 2*2 = 20 from m_123331_ against the
        // target block.
        assertTrue(steve(1).m_20183_().m_123331_(TOWN) <= 4 * 4 + 2 * 2, steve(1).m_20183_().toString());
        assertTrue(steve(3).m_20183_().m_123331_(new BlockPos(0, 64, -2)) <= 4 * 4 + 2 * 2, steve(3).m_20183_().toString());
        assertTrue(steve(2).m_20183_().m_123331_(new BlockPos(0, 64, 5)) <= 4 * 4 + 2 * 2, steve(2).m_20183_().toString());
        // Evening (12000-18000): the farmer goes home.
        awayAndBack(6100, 14000);
        assertTrue(steve(3).m_20183_().m_123331_(new BlockPos(4, 64, -1)) <= 4 * 4 + 2 * 2, steve(3).m_20183_().toString());
        assertFalse(steve(3).m_5803_());
        // Night: to bed.
        awayAndBack(6100, 20000);
        assertTrue(steve(3).m_5803_());
    }
}
