package com.TallaRen;

import com.TallaRen.block.entity.resourceblock.ResourceProductionRule;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.goal.ResourceSellProductsGoal;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.common.BindingManagementScreen;
import com.TallaRen.gui.resourceblock.ResourceRuleScreen;
import com.TallaRen.gui.resourceblock.ResourceblockScreen;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.resourceblock.ResourceSaveRulePacket;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.MerchantFinder;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The resource block's screens, area and workers, production rules, production and the worker's day. */
class ResourceTest extends HostTest {
    /**
     * The same block that openResource places; packets aim at it.
     */
    private static final BlockPos POS = new BlockPos(3, 64, 0);

    /** A resource block at 3 64 0 with a chest in its 3/1/3 area, a Steve beside it, its screen open and the area confirmed. */
    private ResourceblockEntity openResource() {
        // The Steve stands at 0 64 1 and the chest at 4 64 0, both inside the 3/1/3 area. No
        // worker is bound here; tests that need one press Bind.
        run("place tallaren:resource_block 3 64 0", "place minecraft:chest 4 64 0",
                "give tallaren:steve_spawn_egg", "useon 0 63 1", "give minecraft:air", "useon 3 64 0",
                "type 1 3", "type 2 1", "type 3 3", "press Confirm", "tick 1");
        return blockEntity(3, 64, 0);
    }

    @Test
    void areaPreviewClearConfirmBindUnbindAndManageWorkers() {
        run("place tallaren:resource_block 3 64 0", "place minecraft:chest 4 64 0",
                "give tallaren:steve_spawn_egg", "useon 0 63 1", "give minecraft:air", "useon 3 64 0");
        ResourceblockEntity rb = blockEntity(3, 64, 0);
        assertInstanceOf(ResourceblockScreen.class, screen());
        run("type 1 3", "type 2 1", "type 3 3", "press Preview", "tick 1");
        assertTrue(rb.isPreviewing());
        assertEquals(3, rb.getPreviewRangeX());
        run("press Clear", "tick 1");
        assertFalse(rb.isPreviewing());
        // Clear removes the selection as well as the preview. The area counts only after Confirm.
        assertFalse(rb.isAreaSelected());
        run("press Confirm", "tick 1");
        assertTrue(rb.isAreaSelected());
        assertEquals(3, rb.getRealRangeZ());
        assertEquals(List.of(new BlockPos(4, 64, 0)), rb.getContainerPositions());

        // Bind: the server takes the nearest Steve in the area as the block's worker.
        SteveEntity s = steve(1);
        run("press Bind", "tick 1");
        assertEquals(List.of(s.m_20148_()), rb.getBoundEntityUUIDs());
        assertEquals("资源工", s.getProfession());
        assertArrayEquals(new int[]{3, 64, 0}, s.getWorkPos());
        assertTrue(screen().describe().contains("Owner: " + s.getSteveName()));

        // Manage workers lists it; Back returns to the block's screen.
        run("press Manage Workers", "tick 1");
        assertInstanceOf(BindingManagementScreen.class, screen());
        assertTrue(screen().describe().contains("Bound: 1 / 1"), screen().describe());
        run("press Back", "tick 1");
        assertInstanceOf(ResourceblockScreen.class, screen());

        // Unbind releases it.
        run("press Unbind", "tick 1");
        assertEquals(0, rb.getBoundEntityCount());
        assertEquals("无", s.getProfession());
        // An unbound worker's work position has y -1.
        assertArrayEquals(new int[]{0, -1, 0}, s.getWorkPos());
    }

    @Test
    void ruleScreenAddsAndDeletesRulesRefusesAnEmptySampleAndGivesTheSampleBack() {
        ResourceblockEntity rb = openResource();
        run("press Rules", "tick 1");
        assertInstanceOf(ResourceRuleScreen.class, screen());
        // The mistake: Add Rule with no sample item adds nothing.
        run("press Add Rule", "tick 1");
        // The one rule is the default cobblestone rule, rule_1.
        assertEquals(1, rb.getRuleCount());

        run("give minecraft:wheat 5", "slot 28", "slot 0", "type 1 4", "type 2 100", "press Add Rule", "tick 1");
        // Stand-in note: the screen and the server share one block entity here, so the screen's
        // local add lands on the server's too and one add gives two rules; both are the typed one.
        List<ResourceProductionRule> wheat = rb.getRulesSorted().stream()
                .filter(r -> r.getItemId().equals("minecraft:wheat")).toList();
        assertFalse(wheat.isEmpty());
        for (ResourceProductionRule r : wheat) {
            assertEquals(4, r.getAmount());
            assertEquals(100, r.getIntervalTicks());
        }
        assertTrue(screen().describe().contains("Wheat x4 every 100 ticks"), screen().describe());

        // Del on the first row deletes the default cobblestone rule on the server.
        run("press Del", "tick 1");
        // Rules sorted with rule_1 first, so the first row's Del removes it.
        assertTrue(rb.getRulesSorted().stream().noneMatch(r -> r.getId().equals("rule_1")));

        // Back returns to the block's screen; closing gives the 5 wheat back.
        run("press Back");
        assertInstanceOf(ResourceblockScreen.class, screen());
        run("close");
        assertEquals(5, count(host.player.m_150109_(), Items.f_42405_));
    }

    @Test
    void blockTickProducesEveryIntervalIntoTheChestAndRecordsTownProduction() {
        ResourceblockEntity rb = openResource();
        run("close", "place tallaren:town_block 0 64 -4", "give tallaren:block_wand", "sneak on",
                "useon 0 64 -4", "useon 3 64 0", "sneak off", "time 13000");
        assertEquals(new BlockPos(0, 64, -4), rb.getTownPos());
        Container chest = blockEntity(4, 64, 0);
        // Starting from 0 makes the counts exact: nothing after 29 ticks, one on the 30th, and
        // three after 60 more.
        rb.getRulesSorted().get(0).setProgressTicks(0);
        // The default rule: 1 cobblestone every 30 ticks.
        run("tick 29");
        assertEquals(0, count(chest, Items.COBBLESTONE));
        run("tick 1");
        assertEquals(1, count(chest, Items.COBBLESTONE));
        run("tick 60");
        assertEquals(3, count(chest, Items.COBBLESTONE));
        TownblockEntity town = blockEntity(0, 64, -4);
        assertTrue(town.m_187482_().m_128451_("TodayProductionValue") > 0, town.m_187482_().toString());
    }

    @Test
    void producedItemsGoToTheAwakeWorkerInWorkingHoursOtherwiseToTheChest() {
        ResourceblockEntity rb = openResource();
        // Time 5000 lies in working hours, and the worker is awake.
        run("press Bind", "close", "time 5000");
        SteveEntity s = steve(1);
        Container chest = blockEntity(4, 64, 0);
        // Progress 29 makes the rule fire on the next tick.
        rb.getRulesSorted().get(0).setProgressTicks(29);
        run("tick 1");
        assertEquals(1, count(s, Items.COBBLESTONE));
        assertEquals(0, count(chest, Items.COBBLESTONE));
        // Asleep in working hours: into the chest.
        s.m_5802_(new BlockPos(0, 64, 1));
        rb.getRulesSorted().get(0).setProgressTicks(29);
        run("tick 1");
        assertEquals(1, count(chest, Items.COBBLESTONE));
        // Awake after working hours: into the chest as well.
        s.m_5796_();
        // Time 12000 is after working hours.
        run("time 12000");
        rb.getRulesSorted().get(0).setProgressTicks(29);
        run("tick 1");
        assertEquals(2, count(chest, Items.COBBLESTONE));
        assertEquals(1, count(s, Items.COBBLESTONE));
    }

    @Test
    void aFullChestWithNoWorkerParksTheRuleAtAFullInterval() {
        ResourceblockEntity rb = openResource();
        run("close");
        Container chest = blockEntity(4, 64, 0);
        // Every slot is full, so the default rule's item has nowhere to go.
        for (int i = 0; i < chest.m_6643_(); i++) chest.m_6836_(i, new ItemStack(Items.f_42405_, 64));
        rb.getRulesSorted().get(0).setProgressTicks(29);
        run("tick 1");
        assertEquals(0, count(chest, Items.COBBLESTONE));
        ResourceProductionRule rule = rb.getRulesSorted().get(0);
        // Progress is held at the full interval instead of being reset, so the rule fires as soon
        // as there is room.
        assertEquals(rule.getIntervalTicks(), rule.getProgressTicks());
        // One free slot: the parked rule fires on the very next tick.
        chest.m_6836_(0, ItemStack.f_41583_);
        run("tick 1");
        assertEquals(1, count(chest, Items.COBBLESTONE));
    }

    @Test
    void saveRulePacketClampsAmountAndIntervalAndRejectsNoItemAndFarPlayers() {
        ResourceblockEntity rb = openResource();
        run("close");
        // Amount 0 is raised to 1 and interval 50000 is capped at 24000.
        TallaRenNetworking.sendToServer(new ResourceSaveRulePacket(POS, new ItemStack(Items.f_42405_), 0, 50_000));
        // Amount 99 is capped at 64 and interval 0 is raised to 1.
        TallaRenNetworking.sendToServer(new ResourceSaveRulePacket(POS, new ItemStack(Items.f_42620_), 99, 0));
        // An empty sample is rejected, so 3 rules result, not 4.
        TallaRenNetworking.sendToServer(new ResourceSaveRulePacket(POS, ItemStack.f_41583_, 5, 50));
        run("tick 1");
        assertEquals(3, rb.getRuleCount());
        ResourceProductionRule wheat = rb.getRulesSorted().get(1), potato = rb.getRulesSorted().get(2);
        assertEquals("minecraft:wheat", wheat.getItemId());
        assertEquals(1, wheat.getAmount());
        assertEquals(24_000, wheat.getIntervalTicks());
        assertEquals(64, potato.getAmount());
        assertEquals(1, potato.getIntervalTicks());
        // From 20 blocks away the save is rejected and the count stays 3.
        run("tp 20 64 0");
        TallaRenNetworking.sendToServer(new ResourceSaveRulePacket(POS, new ItemStack(Items.f_42405_), 2, 20));
        run("tick 1");
        assertEquals(3, rb.getRuleCount());
    }

    @Test
    void sellGoalWantsABatchOfEightOrAnyLateInTheDayABuyerAndNoCooldown() {
        openResource();
        run("press Bind", "close", "place tallaren:merchant_block 0 64 6");
        SteveEntity s = steve(1);
        // With no town the merchant is found by a scan done in batches over the AI's calls; finish it.
        for (int i = 0; i < 5000 && MerchantFinder.findMerchantBlock(s) == null; i++) { }
        ResourceSellProductsGoal goal = new ResourceSellProductsGoal();
        InventoryUtils.addItemSafe(s, new ItemStack(Items.COBBLESTONE, 7));
        // Seven items fall short of a batch of eight. They are sold only late in the day (10000),
        // and not at 12000 after hours.
        assertFalse(goal.canStart(s, 5000));
        assertTrue(goal.canStart(s, 10_000));
        assertFalse(goal.canStart(s, 12_000));
        InventoryUtils.addItemSafe(s, new ItemStack(Items.COBBLESTONE, 1));
        assertTrue(goal.canStart(s, 5000));
        // Time 1999 lies before working hours, so even a full batch does not start.
        assertFalse(goal.canStart(s, 1999));
        s.getMemory().set(MemoryKey.SELL_TO_MERCHANT_COOLDOWN, true, 100);
        assertFalse(goal.canStart(s, 5000));
        s.getMemory().remove(MemoryKey.SELL_TO_MERCHANT_COOLDOWN);
        // No merchant any more: no start, and the deferral is logged.
        run("place minecraft:air 0 64 6");
        assertFalse(goal.canStart(s, 5000));
        assertTrue(nbt(s).contains("trade_sell_deferred|minecraft:cobblestone|8|no_buyer"), nbt(s));
    }

    @Test
    void workersDayStocksInTheMorningSellsAtTheMerchantAndClosesInTheEvening() {
        ResourceblockEntity rb = openResource();
        run("press Bind", "close",
                "place tallaren:home_block -3 64 0", "place minecraft:chest -4 64 0",
                "place tallaren:merchant_block 0 64 6", "place minecraft:chest 1 64 6",
                "place tallaren:home_block -3 64 6", "place minecraft:chest -4 64 6",
                "give tallaren:steve_spawn_egg", "useon -1 63 6", "give minecraft:air",
                "useon 0 64 6", "type 1 2", "type 2 1", "type 3 2", "press Confirm", "press Bind", "close",
                "useon -3 64 0", "type 1 3", "type 2 1", "type 3 1", "press Confirm", "press Bind", "close",
                "useon -3 64 6", "type 1 3", "type 2 1", "type 3 1", "press Confirm", "press Bind", "close",
                "give minecraft:emerald 10", "useon -4 64 0", "slot 54 shift", "close",
                "give minecraft:emerald 64", "useon -4 64 6", "slot 54 shift", "close",
                // A Steve notices a newly bound home at its next memory refresh: let the night pass.
                "time 20000", "tick 400");
        SteveEntity worker = steve(1), merchant = steve(2);
        assertEquals("商人", merchant.getProfession());
        Container chest = blockEntity(4, 64, 0), home = blockEntity(-4, 64, 0);
        chest.m_6836_(0, new ItemStack(Items.COBBLESTONE, 64));
        // The chest holds 100 cobblestone, of which the worker takes 64.
        chest.m_6836_(1, new ItemStack(Items.COBBLESTONE, 36));
        rb.getRulesSorted().get(0).setProgressTicks(0);

        // The next morning (its daily reset clears any check made while setting up): money from
        // home, 64 products from the resource chest.
        run("time 24000", "tick 1000");
        assertEquals(10, worker.getMoney());
        assertEquals(0, count(home, Items.f_42616_));
        assertEquals(64, count(worker, Items.COBBLESTONE));

        // Working hours: the worker sells at the merchant.
        run("time 26000", "tick 1500");
        assertTrue(nbt(worker).contains("log.tallaren.sold|minecraft:cobblestone|"), nbt(worker));
        assertTrue(worker.getMoney() > 10);
        assertTrue(count(merchant, Items.COBBLESTONE) > 0);

        // Evening: goods back into the resource chest, money home as emeralds (the block stops
        // producing first, so the chest holds exactly what was there plus what the worker carried).
        rb.removeRule("rule_1");
        int money = worker.getMoney(), goods = count(worker, Items.COBBLESTONE), inChest = count(chest, Items.COBBLESTONE);
        run("time 40500", "tick 1000");
        assertTrue(nbt(worker).contains("log.tallaren.resource_closed"), nbt(worker));
        assertEquals(0, count(worker, Items.COBBLESTONE));
        assertEquals(inChest + goods, count(chest, Items.COBBLESTONE));
        assertEquals(0, worker.getMoney());
        assertEquals(money, count(home, Items.f_42616_));
    }
}
