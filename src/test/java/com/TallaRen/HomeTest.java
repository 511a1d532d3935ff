/*
 * Tests the home block: area preview, confirm, scan, save and clear, binding residents with homes
 * and beds, binding capacity, and the member-management screen it shares with other blocks. home
 * places the block and two beds, spawns a Steve from an egg at each given spot and opens the
 * block's screen, and confirm types a range and confirms it. Some tests go through run and the
 * screens; others send packets directly with send, which shows that the server enforces its own
 * limits. The last test also checks the capacity and unbind packets on the other blocks that keep
 * a binding list.
 */
package com.TallaRen;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.common.BindingManagementScreen;
import com.TallaRen.gui.homeblock.HomeblockScreen;
import com.TallaRen.gui.steveinfo.SteveInfoScreen;
import com.TallaRen.network.BindingCapacityPacket;
import com.TallaRen.network.BindingUnbindPacket;
import com.TallaRen.network.homeblock.HomeAreaAction;
import com.TallaRen.network.homeblock.HomeAreaPacket;
import com.TallaRen.network.homeblock.HomeBindPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** The home block's area, its residents and the shared member-management screen. */
class HomeTest extends HostTest {
    /**
     * The home block's position, used by the packets and by every check of a bound Steve's home.
     */
    private static final BlockPos HOME = new BlockPos(5, 64, 5);

    /** Home block with two beds inside a 3/1/3 area, Steves at the given spots, the screen open. */
    private List<SteveEntity> home(String... steveSpots) {
        // Each bed's head is at z 7 and its foot at z 6. The scan reports beds by their head
        // positions.
        run("place tallaren:home_block 5 64 5",
                "place minecraft:red_bed 3 64 7 part=head facing=south", "place minecraft:red_bed 3 64 6 part=foot facing=south",
                "place minecraft:red_bed 6 64 7 part=head facing=south", "place minecraft:red_bed 6 64 6 part=foot facing=south",
                "give tallaren:steve_spawn_egg 4");
        // Each spot is used with the spawn egg in hand, so each spot yields one Steve, in the
        // order given.
        for (String spot : steveSpots) run("useon " + spot);
        // Air is given before the block is used, so the block's screen opens with no eggs in hand.
        run("give minecraft:air", "useon 5 64 5");
        return entities(SteveEntity.class);
    }

    /**
     * Fills all three range boxes, then confirms and ticks once.
     */
    private void confirm(int x, int y, int z) {
        run("type 1 " + x, "type 2 " + y, "type 3 " + z, "press Confirm", "tick 1");
    }

    private HomeblockEntity be() {
        return blockEntity(5, 64, 5);
    }

    /**
     * An unbound Steve's home position reads {0, -1, 0}.
     */
    private static int[] home(SteveEntity s) {
        return s.getHomePos();
    }

    @Test
    void areaIsPreviewedConfirmedScannedSavedAndCleared() {
        home();
        // The chest at 4,64,3 lies inside a 3/1/3 area around 5,64,5. The one at 20,64,20 lies
        // outside it.
        run("place minecraft:chest 4 64 3", "place minecraft:chest 20 64 20");
        // A mistake first: Confirm with an empty X box sends nothing.
        run("type 1", "press Confirm", "tick 1");
        assertFalse(be().isAreaSelected());
        run("type 1 3", "type 2 1", "type 3 3", "press Preview");
        assertTrue(be().isPreviewing());
        assertEquals(3, be().getPreviewRangeX());
        run("press Confirm", "tick 1");
        assertTrue(screen() instanceof HomeblockScreen);
        assertTrue(be().isAreaSelected());
        assertFalse(be().isPreviewing());
        assertEquals(List.of(3, 1, 3), List.of(be().getRealRangeX(), be().getRealRangeY(), be().getRealRangeZ()));
        assertEquals(List.of(new BlockPos(3, 64, 7), new BlockPos(6, 64, 7)), be().getBedPositions());
        assertEquals(List.of(new BlockPos(4, 64, 3)), be().getContainerPositions());
        // Residents show 0 because nobody has been bound yet.
        assertTrue(run("screen").contains("Beds: 2, residents: 0"));

        // A fresh entity at HOME loads the tag be() produces, so the range and scanned positions
        // must survive the round trip.
        HomeblockEntity loaded = new HomeblockEntity(HOME, be().m_58900_());
        loaded.m_142466_(be().m_187482_());
        assertTrue(loaded.isAreaSelected());
        assertEquals(3, loaded.getRealRangeZ());
        assertEquals(be().getBedPositions(), loaded.getBedPositions());
        assertEquals(be().getContainerPositions(), loaded.getContainerPositions());

        run("press Clear", "tick 1");
        assertFalse(be().isAreaSelected());
        // Clear drops the selection but keeps the stored range of 3.
        assertEquals(3, be().getRealRangeX());

        // Each axis the server takes is clamped to 0..64.
        confirm(100, -1, 3);
        // X was typed as 100 and is stored as 64, Y was typed as -1 and is stored as 0. Z stays 3.
        assertEquals(List.of(64, 0, 3), List.of(be().getRealRangeX(), be().getRealRangeY(), be().getRealRangeZ()));
    }

    @Test
    void bindGivesTheNearestSteveAHomeAndABedAndUnbindResetsIt() {
        // Only the first Steve is near the block. The second, at 30,30, is far outside the area.
        List<SteveEntity> steves = home("4 63 5", "30 63 30");
        confirm(3, 1, 3);
        run("press Bind", "tick 1");
        SteveEntity near = steves.get(0);
        assertEquals(List.of(near.m_20148_()), be().getBoundEntityUUIDs());
        assertArrayEquals(new int[]{5, 64, 5}, home(near));
        assertEquals(HOME, near.getHomeBlockPos());
        // The first resident gets the first scanned bed, the one with its head at 3,64,7.
        assertEquals(new BlockPos(3, 64, 7), near.getBedInfo().headPos());
        assertTrue(run("screen").contains("Owner: " + near.getSteveName()));

        // Saved and loaded, the resident stays bound.
        HomeblockEntity loaded = new HomeblockEntity(HOME, be().m_58900_());
        loaded.m_142466_(be().m_187482_());
        assertEquals(be().getBoundEntityUUIDs(), loaded.getBoundEntityUUIDs());

        run("press Unbind", "tick 1");
        assertTrue(be().getBoundEntityUUIDs().isEmpty());
        // After unbinding, the home is back to {0, -1, 0}, and the home block position and bed are
        // cleared.
        assertArrayEquals(new int[]{0, -1, 0}, home(near));
        assertNull(near.getHomeBlockPos());
        assertNull(near.getBedInfo());
    }

    @Test
    void manageResidentsScreenChangesCapacityUnbindsOpensDetailsAndGoesBack() {
        List<SteveEntity> steves = home("4 63 5", "7 63 4");
        confirm(3, 1, 3);
        run("press Bind", "tick 1", "press Manage Residents");
        assertTrue(screen() instanceof BindingManagementScreen);
        // Capacity is 1 with one Steve bound, so "-" is refused and only shows the message.
        String out = run("press -");
        assertTrue(out.contains("[action bar] Capacity cannot go below the number of bound Steves"), out);
        assertEquals(1, be().getBindingCapacity());
        run("press +", "tick 1");
        assertEquals(2, be().getBindingCapacity());

        // With capacity 2, the second Bind takes the other Steve inside the area.
        run("press Back", "tick 1", "press Bind", "tick 1", "press Manage Residents", "tick 1");
        assertEquals(2, be().getBoundEntityCount());
        assertTrue(run("screen").contains(steves.get(1).getSteveName()));

        // Details opens the info screen for steves.get(0), the owner.
        run("press Details");
        assertTrue(screen() instanceof SteveInfoScreen);
        assertTrue(run("screen").contains("Name: " + steves.get(0).getSteveName()));
        // Closing the info screen returns to the management screen, not to the world.
        run("close", "tick 1");
        assertTrue(screen() instanceof BindingManagementScreen);

        // The member's X goes through BindingUnbindPacket, "Unbind Owner" through HomeBindPacket.
        run("press X", "tick 1");
        // The X pressed unbinds steves.get(1), which resets its home to {0, -1, 0} and leaves
        // steves.get(0) as the only resident.
        assertEquals(List.of(steves.get(0).m_20148_()), be().getBoundEntityUUIDs());
        assertArrayEquals(new int[]{0, -1, 0}, home(steves.get(1)));
        run("press Unbind Owner", "tick 1");
        assertEquals(0, be().getBoundEntityCount());
        assertNull(steves.get(0).getHomeBlockPos());
        run("press Back");
        assertTrue(screen() instanceof HomeblockScreen);
    }

    @Test
    void capacityPacketNeverGoesBelowTheBoundCountNorAbove16() {
        home("4 63 5", "7 63 4");
        confirm(3, 1, 3);
        // Capacity is raised to 3 first so that both Binds succeed.
        send(new BindingCapacityPacket(HOME, 3));
        run("press Bind", "tick 1", "press Bind", "tick 1");
        assertEquals(2, be().getBoundEntityCount());
        // A request of 0 is held at the bound count of 2.
        send(new BindingCapacityPacket(HOME, 0));
        assertEquals(2, be().getBindingCapacity());
        // A request of 99 is capped at 16.
        send(new BindingCapacityPacket(HOME, 99));
        assertEquals(16, be().getBindingCapacity());
    }

    @Test
    void bindSkipsASteveThisHomeHoldsEvenWhenItsHomeIsNowAnother() {
        List<SteveEntity> steves = home("4 63 5", "7 63 4");
        confirm(3, 1, 3);
        send(new BindingCapacityPacket(HOME, 2));
        // Both Steves join the first home. Then a second home block at 5,64,8 is placed, and the
        // player moves to it to open its screen.
        run("press Bind", "tick 1", "close", "place tallaren:home_block 5 64 8", "tp 3 64 4", "useon 5 64 8");
        confirm(3, 1, 3);
        run("press Bind", "tick 1", "close");
        // The second home's Bind took steves.get(0), and that Steve's home is now the second
        // block.
        assertEquals(new BlockPos(5, 64, 8), steves.get(0).getHomeBlockPos());
        // The first home still holds that Steve, so its Bind takes the other one.
        run("useon 5 64 5", "press Bind", "tick 1");
        // The first home still lists steves.get(0) ahead of the Steve it has just bound.
        assertEquals(List.of(steves.get(0).m_20148_(), steves.get(1).m_20148_()), be().getBoundEntityUUIDs());
        assertEquals(HOME, steves.get(1).getHomeBlockPos());
    }

    @Test
    void bindIsRefusedWhenFull() {
        List<SteveEntity> steves = home("4 63 5", "7 63 4");
        confirm(3, 1, 3);
        run("press Bind", "tick 1");
        // At the default capacity of 1 with one Steve bound, the Bind button is inactive.
        assertTrue(run("press Bind").contains("error: button is inactive: Bind"));
        // Sent anyway, the server refuses it: the second Steve stays homeless.
        send(new HomeBindPacket(HOME, steves.get(1).m_20148_(), true));
        assertEquals(List.of(steves.get(0).m_20148_()), be().getBoundEntityUUIDs());
        assertNull(steves.get(1).getHomeBlockPos());
    }

    @Test
    void bedsGoInBindingOrderAndMoveUpWhenAnEarlierResidentLeaves() {
        List<SteveEntity> steves = home("4 63 5", "7 63 4", "6 63 3");
        confirm(3, 1, 3);
        // Capacity is raised to 3 so that all three packets can bind, even though there are only
        // two beds.
        send(new BindingCapacityPacket(HOME, 3));
        // Bound farthest first, so the order is the binding order, not the distance order.
        for (int i = 2; i >= 0; i--) send(new HomeBindPacket(HOME, steves.get(i).m_20148_(), true));
        // steves.get(2) was bound first and got the first bed, 3,64,7. steves.get(1) got the
        // second.
        assertEquals(new BlockPos(3, 64, 7), steves.get(2).getBedInfo().headPos());
        assertEquals(new BlockPos(6, 64, 7), steves.get(1).getBedInfo().headPos());
        assertNull(steves.get(0).getBedInfo(), "a third resident has no third bed");

        // Once the first resident leaves, every later resident moves up one bed in binding order,
        // and the Steve that had no bed now gets one.
        send(new BindingUnbindPacket(HOME, steves.get(2).m_20148_()));
        assertEquals(new BlockPos(3, 64, 7), steves.get(1).getBedInfo().headPos());
        assertEquals(new BlockPos(6, 64, 7), steves.get(0).getBedInfo().headPos());
        assertNull(steves.get(2).getBedInfo());
    }

    @Test
    void scanKeepsOnlyBedsAndContainersInsideTheBox() {
        home();
        // Range 2/0/2 spans x and z 3..7 at y 64: chests on the edge are in, one block beyond is out.
        run("place minecraft:chest 3 64 5", "place minecraft:barrel 7 64 7", "place minecraft:chest 8 64 5",
                "place minecraft:chest 5 65 5", "place minecraft:red_bed 9 64 9 part=head facing=south");
        // The packet confirms the area directly, without the screen. A Y range of 0 keeps only y
        // 64, so the chest at 5,65,5 is outside.
        send(new HomeAreaPacket(HOME, 2, 0, 2, HomeAreaAction.CONFIRM));
        assertEquals(List.of(new BlockPos(3, 64, 5), new BlockPos(7, 64, 7)), be().getContainerPositions());
        // The bed at z 7 lies inside by its head; the one at 9,64,9 does not count.
        assertEquals(List.of(new BlockPos(3, 64, 7), new BlockPos(6, 64, 7)), be().getBedPositions());
    }

    @Test
    void capacityAndUnbindPacketsServeEveryBlockWithABindingList() throws Exception {
        List<SteveEntity> steves = home("4 63 5");
        SteveEntity steve = steves.get(0);
        String[] blocks = {"farm_block", "workshop_block", "resource_block", "town_block", "bank_block", "home_block"};
        for (int i = 0; i < blocks.length; i++) {
            // The first five blocks go at x -2..2, z 2. The home block already stands at HOME.
            BlockPos pos = i < 5 ? new BlockPos(i - 2, 64, 2) : HOME;
            if (i < 5) run("place tallaren:" + blocks[i] + " " + pos.m_123341_() + " 64 2");
            BlockEntity be = host.level.m_7702_(pos);
            send(new BindingCapacityPacket(pos, 4));
            // Methods are looked up by name on each block entity's class, so one loop serves all
            // six block types.
            assertEquals(4, be.getClass().getMethod("getBindingCapacity").invoke(be), blocks[i]);
            be.getClass().getMethod("bindEntity", Entity.class).invoke(be, steve);
            assertEquals(List.of(steve.m_20148_()), be.getClass().getMethod("getBoundEntityUUIDs").invoke(be), blocks[i]);
            // An unknown UUID leaves the list as it is.
            send(new BindingUnbindPacket(pos, UUID.randomUUID()));
            assertEquals(1, ((List<?>) be.getClass().getMethod("getBoundEntityUUIDs").invoke(be)).size(), blocks[i]);
            send(new BindingUnbindPacket(pos, steve.m_20148_()));
            assertEquals(List.of(), be.getClass().getMethod("getBoundEntityUUIDs").invoke(be), blocks[i]);
        }
        // A player more than 8 blocks away changes nothing.
        run("tp 40 64 40");
        send(new BindingCapacityPacket(HOME, 9));
        assertEquals(4, be().getBindingCapacity());
    }
}
