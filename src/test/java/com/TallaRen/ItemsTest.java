/*
 * Runs each item, along with a player's direct right-click dealings with a Steve, through the host
 * example's commands, then checks entity data, held-stack tags, durability and open screens. The
 * wand tests use durability as a count of successful actions, one point per record, bind or link,
 * while refused actions cost nothing.
 */
package com.TallaRen;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.entityinteraction.EntityInteractionScreen;
import com.TallaRen.gui.steveinfo.SteveInfoMenu;
import com.TallaRen.gui.steveinfo.SteveInfoScreen;
import com.TallaRen.gui.tutorialbook.TutorialBookScreen;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Wands, books, the meal, and a player's own dealings with a Steve. */
class ItemsTest extends HostTest {

    /**
     * Read fresh on every call, so it reflects the result of the latest command.
     */
    private ItemStack held() {
        return host.player.m_21120_(InteractionHand.MAIN_HAND);
    }

    /**
     * Two blocks east of the player, inside the three-block reach that the Steve wand searches.
     */
    private SteveEntity steveNearPlayer() {
        return spawn(2, 0);
    }

    /**
     * String.valueOf turns a missing tag into the text "null" instead of throwing.
     */
    private String wandTag() {
        return String.valueOf(held().m_41783_());
    }

    @Test
    void spawnEggMakesASteveAndItsNbtRoundTrips() {
        SteveEntity steve = steveNearPlayer();
        assertEquals(1, entities(SteveEntity.class).size());
        // Names are picked at random, so the test can only check that the name is not empty.
        assertFalse(steve.getSteveName().isEmpty());
        assertEquals("无", steve.getProfession());
        assertTrue(List.of("男", "女").contains(steve.getGender()), steve.getGender());
        assertTrue(held().m_41619_(), "the egg is used up");

        steve.setProfession("商人");
        steve.setHomePos(3, 64, 4);
        steve.setMoney(42);
        steve.addItem(new ItemStack(Items.f_42406_, 5));
        steve.addActivityLog("player_chat", "Player");
        steve.addRelationship(host.player.m_20148_(), "Player", 7);
        // save writes the type id as well, which EntityType.create needs in order to rebuild the
        // right entity class from the tag.
        CompoundTag saved = new CompoundTag();
        assertTrue(steve.save(saved));
        SteveEntity loaded = (SteveEntity) EntityType.create(saved, host.level).orElseThrow();
        assertEquals(steve.getSteveName(), loaded.getSteveName());
        assertEquals("商人", loaded.getProfession());
        assertArrayEquals(new int[]{3, 64, 4}, loaded.getHomePos());
        assertEquals(42, loaded.getMoney());
        assertEquals(5, loaded.getInventory().get(0).m_41613_());
        assertEquals(steve.getActivityLogEntries().size(), loaded.getActivityLogEntries().size());
        assertEquals(7, loaded.getRelationshipValue(host.player.m_20148_()));
        // Comparing the whole saved tags as text also catches any field that the single checks
        // above leave out.
        assertEquals(steve.saveWithoutId(new CompoundTag()).toString(), loaded.saveWithoutId(new CompoundTag()).toString());
    }

    @Test
    void steveWandRecordsTheNearestSteveWithinThreeBlocks() {
        // After the teleport, the player is about one block from this Steve and under three from
        // the other, so nearness alone decides which one is recorded.
        SteveEntity near = spawn(2, 0);
        spawn(0, 1); // within reach too, but farther from where the player stands
        run("tp 2.5 64 -0.5", "give tallaren:steve_wand");
        String out = run("use");
        assertTrue(out.contains("[chat] Recorded the Steve"), out);
        CompoundTag tag = held().m_41783_();
        assertEquals(near.m_20148_(), tag.m_128342_("SteveUUID"));
        assertEquals(near.getSteveName(), tag.m_128461_("SteveName"));
        // One durability point for the one successful record.
        assertEquals(1, held().m_41773_());
        List<Component> tooltip = new ArrayList<>();
        held().m_41720_().m_7373_(held(), host.level, tooltip, TooltipFlag.NORMAL);
        assertTrue(tooltip.stream().anyMatch(c -> c.getString().contains(near.getSteveName())), tooltip.toString());
    }

    @Test
    void steveWandRecordsTheSteveItAimsAtFourBlocksOff() {
        SteveEntity aimed = spawn(0, 4); // straight ahead of the player, who looks south
        // At four blocks this Steve is beyond the nearby search, but it is still found because the
        // player looks straight at it.
        String out = run("give tallaren:steve_wand", "use");
        assertTrue(out.contains("[chat] Recorded the Steve"), out);
        assertEquals(aimed.m_20148_(), held().m_41783_().m_128342_("SteveUUID"));
    }

    @Test
    void steveWandRecordsNothingWithNoSteveWithinThreeBlocks() {
        spawn(4, 0); // 4 blocks off
        // Four blocks east, off to the side of a player facing south, is neither near enough nor
        // in view, so nothing is recorded and durability stays at 0.
        String out = run("give tallaren:steve_wand", "use");
        assertFalse(out.contains("Recorded"), out);
        assertFalse(held().m_41784_().m_128441_("SteveUUID"));
        assertEquals(0, held().m_41773_());
    }

    @Test
    void steveWandBindsOnEachWorkBlockType() {
        SteveEntity steve = steveNearPlayer();
        String[] blocks = {"home_block", "farm_block", "merchant_block", "workshop_block", "resource_block"};
        run("give tallaren:steve_wand");
        for (int i = 0; i < blocks.length; i++) {
            // The blocks sit at x 6 with z 0, 2, 4, 6 and 8. Each pass records the Steve with use,
            // then binds it with useon.
            run("place tallaren:" + blocks[i] + " 6 64 " + 2 * i, "use");
            String out = run("useon 6 64 " + 2 * i);
            // The expected word is the block id without "_block", so "merchant_block" gives
            // "merchant".
            assertTrue(out.contains("Bound the Steve to the " + blocks[i].replace("_block", "") + " block"), out);
            assertFalse(held().m_41783_().m_128441_("SteveUUID"), "the record is cleared");
        }
        assertEquals(10, held().m_41773_(), "one for each record and each bind");
        UUID id = steve.m_20148_();
        assertTrue(this.<HomeblockEntity>blockEntity(6, 64, 0).getBoundEntityUUIDs().contains(id));
        assertTrue(this.<FarmblockEntity>blockEntity(6, 64, 2).getBoundEntityUUIDs().contains(id));
        // A merchant block holds a single bound Steve rather than a list.
        assertEquals(id, this.<MerchantblockEntity>blockEntity(6, 64, 4).getBoundEntityUUID());
        assertTrue(this.<WorkshopblockEntity>blockEntity(6, 64, 6).getBoundEntityUUIDs().contains(id));
        assertTrue(this.<ResourceblockEntity>blockEntity(6, 64, 8).getBoundEntityUUIDs().contains(id));
    }

    @Test
    void steveWandOnATownMakesAnEmployeeUntilFullThenAResidentWhenSneaking() {
        SteveEntity first = spawn(2, 0);
        SteveEntity second = spawn(2, 3);
        run("place tallaren:town_block 6 64 10", "give tallaren:steve_wand", "use");
        // Without sneaking, the wand makes the Steve a town official, which fills the town's
        // capacity of one.
        assertTrue(run("useon 6 64 10").contains("now a town official"));
        TownblockEntity town = blockEntity(6, 64, 10);
        assertEquals(1, town.getBoundEntityCount());
        assertEquals(1, town.getBindingCapacity());

        // Standing beside the second Steve at 2,3 makes it the nearest one for the new record.
        run("tp 2.5 64 4", "use");
        String out = run("useon 6 64 10");
        assertTrue(out.contains("no room"), out);
        assertEquals(second.m_20148_(), held().m_41783_().m_128342_("SteveUUID"), "a full town leaves the record");
        // The three points are the first record, the first bind and the second record; the refused
        // bind adds none.
        assertEquals(3, held().m_41773_(), "and costs nothing");
        assertEquals(1, town.getBoundEntityCount());

        // Sneaking makes the wand add a manual resident instead, which the full official slot does
        // not block.
        out = run("sneak on", "useon 6 64 10");
        assertTrue(out.contains("now a town resident"), out);
        assertTrue(town.getManualResidents().containsKey(second.m_20148_()));
        assertFalse(town.getManualResidents().containsKey(first.m_20148_()));
        assertFalse(held().m_41783_().m_128441_("SteveUUID"));
    }

    @Test
    void steveWandMistakesRecordFirstAndNotFound() {
        SteveEntity steve = steveNearPlayer();
        run("place tallaren:home_block 6 64 0", "give tallaren:steve_wand");
        // With nothing recorded, the bind is refused and costs no durability.
        assertTrue(run("useon 6 64 0").contains("Record a Steve first"));
        assertEquals(0, held().m_41773_());

        run("use");
        steve.discard();
        // The recorded Steve is discarded and a tick passes before the bind, so the lookup by UUID
        // finds nothing and the home block stays empty.
        String out = run("tick 1", "useon 6 64 0");
        assertTrue(out.contains("[chat] " + Component.m_237115_("message.tallaren.steve_wand.not_found").getString()), out);
        assertTrue(held().m_41783_().m_128441_("SteveUUID"), "the record stays for a retry");
        assertTrue(this.<HomeblockEntity>blockEntity(6, 64, 0).getBoundEntityUUIDs().isEmpty());
    }

    @Test
    void blockWandRecordsAWorkBlockThenLinksItToATown() {
        run("place tallaren:home_block 6 64 0", "place tallaren:farm_block 6 64 2", "place tallaren:town_block 6 64 10",
                "give tallaren:block_wand", "sneak on", "useon 6 64 0");
        assertTrue(wandTag().contains("BlockType:\"home_block\""), wandTag());
        // The town use links the recorded home block, then the farm block is linked to the same
        // town, which the wand now holds. That makes three uses and three points.
        run("useon 6 64 10", "useon 6 64 2");
        TownblockEntity town = blockEntity(6, 64, 10);
        assertEquals("home_block", town.getBlockInfo(new BlockPos(6, 64, 0)).getBlockType());
        assertEquals("farm_block", town.getBlockInfo(new BlockPos(6, 64, 2)).getBlockType());
        assertEquals(new BlockPos(6, 64, 10), this.<HomeblockEntity>blockEntity(6, 64, 0).getTownPos());
        assertEquals(new BlockPos(6, 64, 10), this.<FarmblockEntity>blockEntity(6, 64, 2).getTownPos());
        assertEquals(3, held().m_41773_());
        assertFalse(held().m_41783_().m_128441_("BlockPosX"), "the record moved to the town");
    }

    @Test
    void blockWandSavesATownFirstThenLinksWorkBlocksAndRecordsUnknownBlocks() {
        // Here the town is recorded first and the merchant block is linked to it right after.
        run("place tallaren:merchant_block 6 64 4", "place tallaren:town_block 6 64 10",
                "give tallaren:block_wand", "sneak on", "useon 6 64 10", "useon 6 64 4");
        TownblockEntity town = blockEntity(6, 64, 10);
        assertEquals("merchant_block", town.getBlockInfo(new BlockPos(6, 64, 4)).getBlockType());
        assertEquals(new BlockPos(6, 64, 10), this.<MerchantblockEntity>blockEntity(6, 64, 4).getTownPos());
        // Ground that is not a work block is recorded with type unknown, and after town, merchant
        // block and ground the count stands at three.
        run("useon 0 63 0");
        assertTrue(wandTag().contains("BlockType:\"unknown\""), wandTag());
        assertEquals(3, held().m_41773_());
        run("use");
        assertTrue(wandTag().contains("BlockPosY:63"), "aimed at the air: the record stays " + wandTag());
        assertEquals(3, held().m_41773_());
    }

    @Test
    void blockWandIsClearedBySprinting() {
        run("place tallaren:town_block 6 64 10", "give tallaren:block_wand", "sneak on", "useon 6 64 10", "useon 0 63 0");
        assertTrue(held().m_41783_().m_128441_("TownPosX"));
        // Sprinting without sneaking, a use on any block wipes both the town record and the block
        // record.
        String out = run("sneak off", "sprint on", "useon 0 63 0");
        assertTrue(out.contains("Block wand cleared"), out);
        assertFalse(held().m_41783_().m_128441_("TownPosX"));
        assertFalse(held().m_41783_().m_128441_("BlockPosX"));
    }

    @Test
    void infoBookShowsTheNearestStevesStatusLogAndRelationshipsOrSaysNoneIsNear() {
        // No Steve has been spawned yet, so the book finds none and opens no screen.
        String out = run("give tallaren:steve_info_book", "use");
        assertTrue(out.contains("[chat] No Steve nearby"), out);
        assertNull(screen());

        // The friend, spawned first at eight blocks, is farther away than near at two, so the book
        // picks near.
        SteveEntity friend = spawn(8, 0);
        SteveEntity near = spawn(2, 0);
        near.addActivityLog("player_chat", "Player");
        near.setOfflineSummary(Component.m_237113_("Slept through two days"));
        near.addRelationship(host.player.m_20148_(), "Player", 5);
        near.setRelationship(friend.m_20148_(), friend.getSteveName(), 35);
        near.setHunger(12);
        near.setMoney(7);
        // Sneaking while interacting with bread in hand feeds the Steve: bread adds 5 hunger, so
        // 12 becomes the 17 checked below, and the feeding is logged.
        run("sneak on", "give minecraft:bread", "interact " + near.m_19879_(), "sneak off", "time 3000", "tick 4");
        run("give tallaren:steve_info_book", "use");
        SteveInfoScreen info = assertInstanceOf(SteveInfoScreen.class, screen());
        // The server-side menu and the client screen's menu both point at the same Steve object.
        assertSame(near, ((SteveInfoMenu) host.player.f_36096_).getSteveEntity());
        assertSame(near, info.m_6262_().getSteveEntity());
        String summary = run("screen");
        assertTrue(summary.contains("Name: " + near.getSteveName()) && summary.contains("Status: Idle")
                && summary.contains("Hunger: 17 / 20") && summary.contains("Money: 7"), summary);
        out = run("press Activity Log", "screen");
        assertTrue(out.contains("Slept through two days") && out.contains("Chatted with Player")
                && out.contains("Fed by Player"), out);
        out = run("press Back", "press Relationships", "screen");
        assertTrue(out.contains("Player: ") && out.contains("(5)"), out);
        // A value of 35 is shown as Kind and puts the Steve in the Friend relation.
        assertTrue(out.contains(friend.getSteveName() + ": Kind (35)") && out.contains("Relation: Friend"), out);
    }

    @Test
    void tutorialBookTurnsItsSixteenPages() {
        run("give tallaren:tutorial_book", "use");
        assertInstanceOf(TutorialBookScreen.class, screen());
        // Fifteen presses take the book from page 1 to page 16, where the forward button goes
        // inactive.
        for (int i = 0; i < 15; i++) run("press >");
        String out = run("screen");
        assertTrue(out.contains("Page 16 / 16") && out.contains("[Button] > (inactive)"), out);
        run("press <");
        assertTrue(run("screen").contains("Page 15 / 16"));
    }

    @Test
    void rightClickOnASteveOpensTheInteractionScreenWithTradeOnlyForAMerchantWithAWorkBlock() {
        SteveEntity steve = steveNearPlayer();
        run("interact " + steve.m_19879_());
        EntityInteractionScreen screen = assertInstanceOf(EntityInteractionScreen.class, screen());
        assertEquals(steve.m_19879_(), screen.m_6262_().getEntityId());
        assertFalse(trade().f_93624_);
        // Binding the Steve to a merchant block with the Steve wand gives it a work block, which
        // turns Trade on and shows its profession as Merchant.
        run("close", "place tallaren:merchant_block 4 64 4", "give tallaren:steve_wand", "use", "useon 4 64 4",
                "interact " + steve.m_19879_());
        assertTrue(trade().f_93624_ && trade().f_93623_);
        String shown = run("screen");
        assertTrue(shown.contains("Profession: Merchant"), shown);
    }

    private Button trade() {
        // Finds the button by its label and throws if it is absent, so Trade exists in both states
        // and only its flags change.
        return screen().widgets().stream().filter(w -> w instanceof Button && w.m_6035_().getString().equals("Trade"))
                .map(Button.class::cast).findFirst().orElseThrow();
    }

    @Test
    void chatGrowsTheRelationshipAndLogsItThenTheCooldownRefuses() {
        SteveEntity steve = steveNearPlayer();
        UUID me = host.player.m_20148_();
        String out = run("interact " + steve.m_19879_(), "press Chat", "tick 1");
        // The Steve's reply goes to chat, prefixed with its name.
        assertTrue(out.contains("[chat] " + steve.getSteveName() + ": "), out);
        int value = steve.getRelationshipValue(me);
        assertTrue(value > 0);
        assertEquals(1, steve.getActivityLogEntries().size());

        // A hundred ticks is still inside the chat cooldown, so the relationship value and the log
        // stay as they were.
        out = run("tick 100", "press Chat", "tick 1");
        assertTrue(out.contains("You chatted recently"), out);
        assertEquals(value, steve.getRelationshipValue(me));
        assertEquals(1, steve.getActivityLogEntries().size());
    }

    @Test
    void feedingWhileSneakingRaisesHungerButAFullSteveRefuses() {
        SteveEntity steve = steveNearPlayer();
        String interact = "interact " + steve.m_19879_();
        // A new Steve starts with 20 hunger, which counts as full, so the meal is refused and all
        // three stay in the hand.
        String out = run("give tallaren:meal 3", "sneak on", interact);
        assertTrue(out.contains("is full"), out);
        assertEquals(3, held().m_41613_());
        assertEquals(20, steve.getHunger());

        steve.setHunger(5);
        out = run(interact);
        // The meal's nutrition of 8 is what lifts hunger from 5 to 13.
        assertTrue(out.contains("[action bar] Fed " + steve.getSteveName() + " (+8 hunger)"), out);
        assertEquals(13, steve.getHunger());
        assertEquals(2, held().m_41613_());
        assertNull(screen(), "feeding opens no screen");

        // In creative mode feeding still works: 13 plus 8 would be 21 but ends at 20, and no meal
        // is taken.
        host.player.m_150110_().f_35937_ = true;
        run(interact);
        assertEquals(20, steve.getHunger());
        assertEquals(2, held().m_41613_(), "creative keeps the meal");
    }
}
