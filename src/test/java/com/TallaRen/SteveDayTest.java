/*
 * Drives Steves through the test host with commands, ticks and fixed times of day, then inspects
 * what the mod's AI did. The first group lets whole jobs run: the day's turn, eating, sleeping,
 * evening chat, buying bread, fetching money, fleeing and idling. The second group calls the rules
 * under those jobs directly: goal priority, bed sharing, relationship limits, confessions,
 * breakups, money refill requests and unmet demand. The helpers home and shop build shared
 * fixtures near the origin, and both must run after the Steves they are meant to bind have been
 * spawned.
 */
package com.TallaRen;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.goal.TradeMoneyRefillGoal;
import com.TallaRen.entity.ai.personality.Personality;
import com.TallaRen.entity.ai.personality.PersonalityProfile;
import com.TallaRen.entity.ai.social.RelationshipType;
import com.TallaRen.entity.ai.task.RomanticBreakupTask;
import com.TallaRen.entity.ai.task.RomanticConfessionTask;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.TallaRenText;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

import java.util.Random;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** A Steve's own day: each job run by the mod's own AI while the host ticks, then the rules under it. */
class SteveDayTest extends HostTest {

    /**
     * Matches the status through the same TallaRenText.statusPayload call for the key, so each
     * check compares against the payload built for that key.
     */
    private static boolean status(SteveEntity steve, String key) {
        return TallaRenText.statusPayload(key).equals(steve.getStatus());
    }

    /** A home block at 0 64 0 (area 3/1/3) with beds at z=-2 and z=2, binding the {@code binds} nearest Steves. */
    private void home(int capacity, int binds) {
        run("place tallaren:home_block 0 64 0",
                "place minecraft:red_bed 2 64 -2 part=head facing=east", "place minecraft:red_bed 1 64 -2 part=foot facing=east",
                "place minecraft:red_bed 2 64 2 part=head facing=east", "place minecraft:red_bed 1 64 2 part=foot facing=east",
                "place minecraft:chest -2 64 -2",
                "give minecraft:air", "useon 0 64 0", "type 1 3", "type 2 1", "type 3 3", "press Confirm", "press Manage Residents");
        // The loop assumes a capacity of one to begin with, so capacity - 1 presses of + are
        // needed; home(2, 2) presses once so that both binds fit.
        for (int i = 1; i < capacity; i++) run("press +");
        run("press Back");
        for (int i = 0; i < binds; i++) run("press Bind");
        run("close");
    }

    /** A shop at 8 64 0 whose merchant Steve took the 20 bread of its chest in the morning. */
    private SteveEntity shop() {
        // The player stands at 7 64 2 to open the chest at 9 64 1 and shift-clicks slot 54 to move
        // the 20 bread into it.
        run("place tallaren:merchant_block 8 64 0", "place minecraft:chest 9 64 1",
                "tp 7 64 2", "give minecraft:bread 20", "useon 9 64 1", "slot 54 shift", "close");
        SteveEntity merchant = spawn(7, -1);
        run("give minecraft:air", "useon 8 64 0", "type 1 3", "type 2 1", "type 3 3", "press Confirm", "press Bind", "close",
                "tp 0.5 64 0.5", "tick 300");
        assertEquals(20, count(merchant, Items.f_42406_));
        return merchant;
    }

    // ---- the jobs

    @Test
    void atTheDaysTurnASteveAgesItsFlagsClearAndTheSleeperWakes() {
        SteveEntity steve = spawn(0, 3);
        run("tick 2", "time 18000", "tick 4");
        assertEquals(Pose.SLEEPING, steve.m_20089_());
        // The flags are set by hand while the Steve sleeps, so the assertions after the jump to
        // 24000 show the day's turn clearing them, adding one day of age and waking it.
        steve.setCheckedContainerToday(true);
        steve.setNeedSellToday(true);
        assertEquals(0, steve.getAgeDays());
        run("time 24000", "tick 4");
        assertEquals(1, steve.getAgeDays());
        assertFalse(steve.hasCheckedContainerToday());
        assertFalse(steve.isNeedSellToday());
        assertEquals(Pose.STANDING, steve.m_20089_());
        assertFalse(status(steve, "sleeping"));
    }

    @Test
    void hungerFallsAHungrySteveEatsItsBestFoodAndAtZeroStarves() {
        SteveEntity steve = spawn(0, 3);
        // The messages below give the numbers: hunger 10 does not start eating, and 800 ticks
        // later hunger has fallen to 9 and the bread (5) was eaten rather than the carrot (3), so
        // 9 + 5 = 14.
        steve.addItem(new ItemStack(Items.f_42619_));
        steve.addItem(new ItemStack(Items.f_42406_));
        steve.setHunger(10);
        run("tick 5");
        assertEquals(10, steve.getHunger(), "10 is not hungry yet");
        assertEquals(1, count(steve, Items.f_42406_));
        run("tick 800");
        assertEquals(9 + 5, steve.getHunger(), "fell to 9, then ate the bread (5), not the carrot (3)");
        assertEquals(0, count(steve, Items.f_42406_));
        assertEquals(1, count(steve, Items.f_42619_));
        // With no food and hunger at zero, 20 ticks at one damage every 10 ticks must leave
        // m_21223_ at 18 or below.
        steve.setInventory(java.util.List.of());
        steve.setHunger(0);
        run("tick 20");
        assertTrue(steve.m_21223_() <= 18.0F, "starving: 1 damage every 10 ticks");
    }

    @Test
    void atNightAResidentSleepsInItsOwnBedAndOneWithoutABedWhereItStands() {
        // Only the resident stands close enough to be taken by home(1, 1)'s single Bind; the
        // homeless Steve at 6 6 stays unbound.
        SteveEntity resident = spawn(0, 1);
        SteveEntity homeless = spawn(6, 6);
        home(1, 1);
        BlockPos bed = resident.getBedInfo().headPos();
        // Starting just before 18000 and running 200 ticks gives the resident time to reach its
        // bed, which must then have its OCCUPIED property set. The homeless Steve only takes the
        // sleeping pose and status where it stands.
        run("time 17990", "tick 200");
        assertTrue(resident.m_5803_());
        assertEquals(bed, resident.m_21257_().orElseThrow());
        assertTrue(host.level.m_8055_(bed).m_61143_(BedBlock.OCCUPIED));
        assertTrue(resident.m_20275_(bed.m_123341_() + 0.5, bed.m_123342_(), bed.m_123343_() + 0.5) < 1.0);
        assertFalse(homeless.m_5803_());
        assertEquals(Pose.SLEEPING, homeless.m_20089_());
        assertTrue(status(homeless, "sleeping"));
        run("time 24000", "tick 3");
        assertFalse(resident.m_5803_());
        assertEquals(Pose.STANDING, resident.m_20089_());
        assertEquals(Pose.STANDING, homeless.m_20089_());
        assertFalse(host.level.m_8055_(bed).m_61143_(BedBlock.OCCUPIED));
    }

    @Test
    void inTheEveningStevesWanderMeetAndChatThreeLinesAndTheirRelationshipChanges() {
        SteveEntity a = spawn(0, 3);
        SteveEntity b = spawn(1, 3);
        Personality keen = new Personality(100, 100, 50, 0, 50, "social");
        a.setPersonalityProfile(keen);
        b.setPersonalityProfile(keen);
        // A walled yard: no free spot within 8 blocks to wander to but their own two, so they stay together.
        for (int x = -8; x <= 9; x++)
            for (int z = -5; z <= 11; z++)
                for (int y = 64; y <= 66; y++)
                    if (z != 3 || x < 0 || x > 1) host.level.m_7731_(new BlockPos(x, y, z), Blocks.STONE.m_49966_(), 3);
        // Up to 45 runs of 100 ticks are allowed, stopping as soon as a has any relationship
        // entry, and each run's output is collected so the chat lines can be counted.
        run("time 12000");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 45 && a.getRelationshipEntries().isEmpty(); i++) out.append(run("tick 100"));
        String text = out.toString();
        assertTrue(log(a).contains("social_chat_") && log(b).contains("social_chat_"), log(a));
        // Counts only the lines that begin with [chat] and either Steve's name; one conversation
        // must give exactly three.
        assertEquals(3, text.lines().filter(l -> l.startsWith("[chat] " + a.getSteveName() + ":")
                || l.startsWith("[chat] " + b.getSteveName() + ":")).count(), text);
        // Both sides must hold the same value for each other, and a's first entry must carry b's
        // name.
        assertEquals(a.getRelationshipValue(b.m_20148_()), b.getRelationshipValue(a.m_20148_()));
        assertEquals(b.getSteveName(), a.getRelationshipEntries().get(0).name());
    }

    @Test
    void aSteveWithoutFoodWalksToTheShopAndBuysBreadFromTheMerchantSteve() {
        SteveEntity merchant = shop();
        SteveEntity buyer = spawn(0, 0);
        buyer.setMoney(50);
        run("time 2000");
        // The merchant is found by a scan spread over many ticks; a look-up that ends mid-way may
        // first set a buying cooldown of 1200 brain ticks, so up to 4000 ticks are given.
        for (int i = 0; i < 20 && count(buyer, Items.f_42406_) == 0; i++) run("tick 200");
        // Three loaves at 12 each: the buyer pays 36 and keeps 50 - 36 = 14, the merchant goes
        // from 20 to 17 bread and ends with 36 money, and the log line holds the item, the count
        // and the total.
        assertEquals(3, count(buyer, Items.f_42406_));
        assertEquals(50 - 3 * 12, buyer.getMoney());
        assertEquals(17, count(merchant, Items.f_42406_));
        assertEquals(36, merchant.getMoney());
        assertTrue(buyer.m_20275_(8.5, 64, 0.5) < 25);
        assertTrue(log(buyer).contains("bought|minecraft:bread|3|36"), log(buyer));
    }

    @Test
    void aFarmerShortOfMoneyForFoodFetchesEmeraldsFromItsHomeChest() {
        shop();
        SteveEntity farmer = spawn(-1, 1);
        home(1, 1);
        // The farmer is spawned before home(1, 1) so it becomes the resident; the home chest at -2
        // 64 -2 then gets 64 + 36 = 100 emeralds.
        run("tp -1 64 -1", "give minecraft:emerald 64", "useon -2 64 -2", "slot 54 shift",
                "give minecraft:emerald 36", "slot 54 shift", "close", "tp 0.5 64 0.5");
        run("place tallaren:farm_block -6 64 4", "give minecraft:air", "useon -6 64 4", "type 1 6", "type 2 1", "type 3 6",
                "press Confirm", "press Bind", "close");
        assertEquals("农民", farmer.getProfession());
        run("time 2000");
        for (int i = 0; i < 20 && !log(farmer).contains("refilled"); i++) run("tick 200");
        String log = log(farmer);
        // Both the request and the fetch are for 64, so 100 - 64 = 36 emeralds stay in the chest.
        assertTrue(log.contains("trade_money_refill_requested|64") && log.contains("trade_money_refilled|64"), log);
        ChestBlockEntity chest = blockEntity(-2, 64, -2);
        int left = 0;
        for (int i = 0; i < chest.m_6643_(); i++) left += chest.m_8020_(i).m_41613_();
        assertEquals(100 - 64, left);
        // Bread bought after the fetch turns money into loaves at 12 each, so money plus 12 per
        // loaf must still add up to 64.
        assertEquals(64, farmer.getMoney() + 12 * count(farmer, Items.f_42406_), "the 64 taken, less any bread bought since");
    }

    @Test
    void aHurtSteveFleesFromItsAttackerThenIsSafe() {
        SteveEntity steve = spawn(0, 3);
        run("tick 2");
        // The distance is taken before the attack. After 40 ticks the Steve must be on the panic
        // goal with a fleeing status, and its m_20280_ to the player must have grown by more than
        // 40.
        double before = steve.m_20280_(host.player);
        run("attack " + steve.m_19879_(), "tick 40");
        assertTrue(status(steve, "fleeing"));
        assertEquals("panic", steve.getPlanExecutor().getCurrentGoalId());
        assertTrue(steve.m_20280_(host.player) > before + 40, "it ran away");
        // The counter carries on from 40 and counts one per tick while the Steve still flees; the
        // status must turn safe by 101.
        int ticks = 40;
        while (status(steve, "fleeing") && ticks++ < 130) run("tick 1");
        assertTrue(status(steve, "safe"), steve.getStatus());
        assertFalse(steve.isInDanger());
        assertTrue(ticks <= 101);
    }

    @Test
    void withNothingToDoASteveIdles() {
        SteveEntity steve = spawn(0, 3);
        run("time 3000", "tick 10");
        assertEquals("idle", steve.getPlanExecutor().getCurrentGoalId());
        assertTrue(status(steve, "idle"));
    }

    // ---- the rules

    @Test
    void aRunningPlanYieldsOnlyToAHigherGoal() {
        SteveEntity steve = spawn(0, 3);
        run("time 18000", "tick 4");
        assertEquals("sleep", steve.getPlanExecutor().getCurrentGoalId());
        // Hunger 5 with bread lets the eat goal start, but the bread stays uneaten because eat
        // (800) ranks below sleep (900); the attack then starts panic (1000), which replaces
        // sleep.
        steve.addItem(new ItemStack(Items.f_42406_));
        steve.setHunger(5);
        run("tick 40");
        assertEquals("sleep", steve.getPlanExecutor().getCurrentGoalId(), "eat (800) can start but does not preempt sleep (900)");
        assertEquals(1, count(steve, Items.f_42406_));
        run("attack " + steve.m_19879_(), "tick 4");
        assertEquals("panic", steve.getPlanExecutor().getCurrentGoalId(), "panic (1000) preempts sleep");
        assertFalse(steve.m_5803_());
    }

    @Test
    void theEatGoalEatsWhileStillHungryAndHandsTheInventoryBack() {
        SteveEntity steve = spawn(0, 3);
        // Two breads and hunger 2: one is eaten automatically and one by the eat goal, 5 each,
        // giving 12. After that the saved Inventory tag must hold an empty Items list.
        steve.addItem(new ItemStack(Items.f_42406_, 2));
        steve.setHunger(2);
        run("tick 60");
        assertEquals(2 + 5 + 5, steve.getHunger(), "auto-eat to 7, then the eat goal to 12");
        assertTrue(steve.getInventory().isEmpty(), steve.getInventory().toString());
        assertEquals("{Items:[]}", steve.saveWithoutId(new CompoundTag()).m_128469_("Inventory").toString());
    }

    @Test
    void eachResidentGetsItsOwnBedAndAnOccupiedBedIsNotShared() {
        SteveEntity first = spawn(0, 1);
        SteveEntity second = spawn(-1, 1);
        home(2, 2);
        assertNotEquals(first.getBedInfo().headPos(), second.getBedInfo().headPos());
        // Pointing second at first's bed leaves one bed for two Steves; the exclusive or checks
        // that exactly one lies in it, while the other still takes the sleeping pose.
        second.setBedInfo(first.getBedInfo());
        run("time 17990", "tick 200");
        assertTrue(first.m_5803_() ^ second.m_5803_(), "one bed, one sleeper in it");
        SteveEntity other = first.m_5803_() ? second : first;
        assertEquals(Pose.SLEEPING, other.m_20089_());
    }

    @Test
    void relationshipsClampFollowTheirValueAndKeepToTheFriendCapacity() {
        SteveEntity steve = spawn(0, 3);
        UUID id = UUID.randomUUID();
        // Values clamp to -100..100: 150 becomes 100 and FRIEND, 20 keeps the type, and -150
        // becomes -100 and STRANGER. An explicitly given ROMANTIC type is left in place by the
        // value rule.
        steve.setRelationship(id, "A", 150);
        assertEquals(100, steve.getRelationshipValue(id));
        assertEquals(RelationshipType.FRIEND, steve.getRelationshipType(id));
        steve.setRelationship(id, "A", 20);
        assertEquals(RelationshipType.FRIEND, steve.getRelationshipType(id), "10..29 keeps the type");
        steve.setRelationship(id, "A", -150);
        assertEquals(-100, steve.getRelationshipValue(id));
        assertEquals(RelationshipType.STRANGER, steve.getRelationshipType(id));
        steve.setRelationship(id, "A", 0, RelationshipType.ROMANTIC);
        assertEquals(RelationshipType.ROMANTIC, steve.getRelationshipType(id), "not auto-managed");

        steve.setPersonalityProfile(new Personality(0, 50, 50, 50, 50, "loner"));
        int capacity = PersonalityProfile.of(steve).friendCapacity();
        assertEquals(4, capacity);
        // With capacity 4, adding F1..F4 at 10 to 40 evicts A, last set to 0. N at 1 is then the
        // lowest entry, yet it stays and F1 at 10 goes instead.
        for (int i = 1; i <= capacity; i++) steve.setRelationship(UUID.randomUUID(), "F" + i, 10 * i);
        assertEquals(capacity, steve.getRelationshipEntries().size());
        assertTrue(steve.getRelationshipEntries().stream().noneMatch(e -> e.name().equals("A")), "the lowest (-100... 0) went");
        UUID newest = UUID.randomUUID();
        steve.setRelationship(newest, "N", 1);
        assertEquals(1, steve.getRelationshipValue(newest), "the entry just written stays");
        assertTrue(steve.getRelationshipEntries().stream().noneMatch(e -> e.name().equals("F1")));
    }

    /**
     * nextDouble returns the given values in order and then repeats the last one, so every roll a
     * task makes is scripted.
     */
    private static Random rolls(double... values) {
        return new Random() {
            int i;
            @Override
            public double nextDouble() { return values[Math.min(i++, values.length - 1)]; }
        };
    }

    @Test
    void aConfessionNeedsBothAtSixtyAndSingleAndCanBeRefused() {
        SteveEntity a = spawn(0, 3);
        SteveEntity b = spawn(2, 3);
        SteveEntity c = spawn(4, 3);
        a.setRelationship(b.m_20148_(), "b", 60);
        b.setRelationship(a.m_20148_(), "a", 59);
        // 60 on a's side but 59 on b's: the task changes nothing.
        new RomanticConfessionTask(b, rolls(0.0)).start(a);
        assertEquals(RelationshipType.FRIEND, a.getRelationshipType(b.m_20148_()), "59 on one side: no confession");
        b.setRelationship(a.m_20148_(), "a", 60);
        // At 60 both ways, a second roll of 0.99 is a refusal that costs 5 each way, 60 to 55; 0.0
        // makes both ROMANTIC.
        new RomanticConfessionTask(b, rolls(0.0, 0.99)).start(a);
        assertEquals(55, a.getRelationshipValue(b.m_20148_()), "refused: -5 both ways");
        assertEquals(55, b.getRelationshipValue(a.m_20148_()));
        a.setRelationship(b.m_20148_(), "b", 60);
        b.setRelationship(a.m_20148_(), "a", 60);
        new RomanticConfessionTask(b, rolls(0.0, 0.0)).start(a);
        assertEquals(RelationshipType.ROMANTIC, a.getRelationshipType(b.m_20148_()));
        assertEquals(RelationshipType.ROMANTIC, b.getRelationshipType(a.m_20148_()));
        a.setRelationship(c.m_20148_(), "c", 90);
        c.setRelationship(a.m_20148_(), "a", 90);
        // 90 both ways is not enough for c, because a is already romantic with b.
        new RomanticConfessionTask(c, rolls(0.0, 0.0)).start(a);
        assertEquals(RelationshipType.FRIEND, c.getRelationshipType(a.m_20148_()), "a is taken");
    }

    @Test
    void aRomanticPairBreaksUpAtMinusTen() {
        SteveEntity a = spawn(0, 3);
        SteveEntity b = spawn(2, 3);
        a.setRelationship(b.m_20148_(), "b", -9, RelationshipType.ROMANTIC);
        b.setRelationship(a.m_20148_(), "a", 40, RelationshipType.ROMANTIC);
        new RomanticBreakupTask(b).start(a);
        assertEquals(RelationshipType.ROMANTIC, a.getRelationshipType(b.m_20148_()));
        a.setRelationship(b.m_20148_(), "b", -10);
        // At -10 the pair breaks up: both sides lose 25 (-10 to -35, 40 to 15) and return to
        // FRIEND, while -9 kept them ROMANTIC.
        new RomanticBreakupTask(b).start(a);
        assertEquals(-35, a.getRelationshipValue(b.m_20148_()));
        assertEquals(15, b.getRelationshipValue(a.m_20148_()));
        assertEquals(RelationshipType.FRIEND, a.getRelationshipType(b.m_20148_()));
        assertEquals(RelationshipType.FRIEND, b.getRelationshipType(a.m_20148_()));
    }

    @Test
    void aMoneyRefillRequestIsClampedOnlyGrowsWaitsOutTheCooldownAndIsFetchedInWorkingHours() {
        SteveEntity steve = spawn(0, 3);
        steve.setMoney(10);
        // With 10 money, 30 is raised to 54 so that the total reaches 64. 900 is capped at 512 -
        // 10 = 502, and the later 100 leaves 502 because the request only grows. Only one
        // requested line is logged, and no request is made during the cooldown.
        TradeMoneyFallback.mark(steve, 30);
        assertEquals(54, steve.getMemory().get(MemoryKey.TRADE_MONEY_REFILL_REQUEST, Integer.class).orElseThrow(), "at least 64 in all");
        TradeMoneyFallback.mark(steve, 900);
        assertEquals(502, steve.getMemory().get(MemoryKey.TRADE_MONEY_REFILL_REQUEST, Integer.class).orElseThrow(), "at most 512");
        TradeMoneyFallback.mark(steve, 100);
        assertEquals(502, steve.getMemory().get(MemoryKey.TRADE_MONEY_REFILL_REQUEST, Integer.class).orElseThrow());
        assertEquals(1, log(steve).split("trade_money_refill_requested", -1).length - 1);
        steve.getMemory().remove(MemoryKey.TRADE_MONEY_REFILL_REQUEST);
        steve.getMemory().set(MemoryKey.TRADE_MONEY_REFILL_COOLDOWN, true, 200L);
        TradeMoneyFallback.mark(steve, 100);
        assertFalse(steve.getMemory().hasValid(MemoryKey.TRADE_MONEY_REFILL_REQUEST));
        // A request is fetched from home only in working hours (1000-12000).
        steve.setHomePos(0, 64, 0);
        // The refill goal needs a home and a request, and no cooldown; its window runs from 1000
        // up to 11999, since both 999 and 12000 fail.
        steve.getMemory().set(MemoryKey.TRADE_MONEY_REFILL_REQUEST, 64, 100L);
        TradeMoneyRefillGoal refill = new TradeMoneyRefillGoal();
        assertFalse(refill.canStart(steve, 1000), "not during the cooldown");
        steve.getMemory().remove(MemoryKey.TRADE_MONEY_REFILL_COOLDOWN);
        assertFalse(refill.canStart(steve, 999) || refill.canStart(steve, 12000));
        assertTrue(refill.canStart(steve, 1000) && refill.canStart(steve, 11999));
    }

    @Test
    void withNoBreadInStockTheBuyerRecordsTheUnmetDemandAndWaits() {
        // With the merchant's stock emptied, the buyer's order of three bread is kept on the
        // merchant block as unmet demand. The buyer keeps its 50, gets a buying cooldown and is
        // off the food_supply goal.
        SteveEntity merchant = shop();
        merchant.setInventory(java.util.List.of());
        SteveEntity buyer = spawn(0, 0);
        buyer.setMoney(50);
        run("time 2000", "tick 300");
        MerchantblockEntity block = blockEntity(8, 64, 0);
        assertEquals(3, block.getUnmetBuyDemand().get("minecraft:bread"));
        assertTrue(buyer.getMemory().hasValid(MemoryKey.FOOD_BUY_COOLDOWN));
        assertEquals(50, buyer.getMoney());
        assertNotEquals("food_supply", buyer.getPlanExecutor().getCurrentGoalId());
    }
}
