/*
 * Drives the bank block through the host example's commands, and through packets sent straight to
 * the server, then checks the block entity's area, its bound Steves and its saved state. Each test
 * builds its own bank with the bank helper and reads the live entity again through be after every
 * step.
 */
package com.TallaRen;

import com.TallaRen.block.entity.bankblock.BankblockEntity;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.bankblock.BankblockScreen;
import com.TallaRen.gui.common.BindingManagementScreen;
import com.TallaRen.network.bankblock.BankAreaAction;
import com.TallaRen.network.bankblock.BankAreaPacket;
import com.TallaRen.network.bankblock.BankBindPacket;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The bank block's area and bound Steves. */
class BankTest extends HostTest {
    private static final BlockPos BANK = new BlockPos(3, 64, 3);

    /** Bank block with Steves at the given spots and its screen open. */
    private List<SteveEntity> bank(String... steveSpots) {
        // Each spot names a ground block, so the Steve spawned there stands one block above it.
        run("place tallaren:bank_block 3 64 3", "give tallaren:steve_spawn_egg 3");
        for (String spot : steveSpots) run("useon " + spot);
        // Emptying the hand first makes the last use open the bank's screen instead of spending an
        // egg on it.
        run("give minecraft:air", "useon 3 64 3");
        return entities(SteveEntity.class);
    }

    private BankblockEntity be() {
        return blockEntity(3, 64, 3);
    }

    @Test
    void areaBindManageUnbindAndSaveThroughTheScreen() {
        List<SteveEntity> steves = bank("4 63 5", "20 63 20");
        assertTrue(screen() instanceof BankblockScreen);
        // A mistake first: Bind with no area set finds no Steve in it.
        run("press Bind", "tick 1");
        assertEquals(0, be().getBoundEntityCount());

        // The three fields take the X, Y and Z ranges. Preview only stages them, and Confirm makes
        // them the real area.
        run("type 1 2", "type 2 1", "type 3 2", "press Preview", "tick 1");
        assertTrue(be().isPreviewing());
        run("press Confirm", "tick 1");
        assertTrue(be().isAreaSelected());
        assertEquals(List.of(2, 1, 2), List.of(be().getRealRangeX(), be().getRealRangeY(), be().getRealRangeZ()));

        // The first Steve stands one block east and two south of the bank, inside the 2/1/2 area,
        // while the second, at 20 by 20, is far outside it.
        run("press Bind", "tick 1");
        assertEquals(List.of(steves.get(0).m_20148_()), be().getBoundEntityUUIDs());
        String shown = run("screen");
        assertTrue(shown.contains("Owner: " + steves.get(0).getSteveName()) && shown.contains("Bank money: 0"), shown);

        run("press Manage Residents");
        assertTrue(screen() instanceof BindingManagementScreen);
        // The capacity is one with one Steve bound, so lowering it is refused with an action bar
        // notice.
        assertTrue(run("press -").contains("[action bar]"));
        run("press +", "tick 1");
        assertEquals(2, be().getBindingCapacity());

        // A second entity at the same spot is loaded from the live entity's saved tag, so
        // bindings, capacity and area must all survive a save.
        BankblockEntity loaded = new BankblockEntity(BANK, be().m_58900_());
        loaded.m_142466_(be().m_187482_());
        assertEquals(be().getBoundEntityUUIDs(), loaded.getBoundEntityUUIDs());
        assertEquals(2, loaded.getBindingCapacity());
        assertEquals(2, loaded.getRealRangeZ());
        assertTrue(loaded.isAreaSelected());

        run("press Unbind Owner", "tick 1", "press Back");
        assertEquals(0, be().getBoundEntityCount());
        assertTrue(screen() instanceof BankblockScreen);
        run("press Clear", "tick 1");
        assertFalse(be().isAreaSelected());
    }

    @Test
    void aPlayerOutOfReachChangesNothing() {
        List<SteveEntity> steves = bank("4 63 5");
        // At x 12 the player is nine blocks east of the bank, so both packets below arrive from
        // out of reach and leave the bank untouched.
        run("close", "tp 12 64 3");
        send(new BankAreaPacket(BANK, 3, 3, 3, BankAreaAction.CONFIRM));
        send(new BankBindPacket(BANK, steves.get(0).m_20148_(), true));
        assertFalse(be().isAreaSelected());
        assertEquals(0, be().getRealRangeX());
        assertEquals(0, be().getBoundEntityCount());
    }

    @Test
    void rangesAreClampedTo0Through64() {
        bank();
        send(new BankAreaPacket(BANK, -5, 100, 7, BankAreaAction.PREVIEW));
        // Preview turns -5 into 0 and 100 into 64, then Confirm clamps the other way round, so
        // each bound is tested from both sides.
        assertEquals(List.of(0, 64, 7), List.of(be().getPreviewRangeX(), be().getPreviewRangeY(), be().getPreviewRangeZ()));
        send(new BankAreaPacket(BANK, 100, -1, 7, BankAreaAction.CONFIRM));
        assertEquals(List.of(64, 0, 7), List.of(be().getRealRangeX(), be().getRealRangeY(), be().getRealRangeZ()));
    }

    @Test
    void aSteveOutsideTheAreaIsRefused() {
        // With no area set the server still searches one block around the bank.
        List<SteveEntity> steves = bank("4 63 4", "4 63 6");
        // The second Steve stands three blocks south, outside the one-block search, and is
        // refused; the first, one block off diagonally, is accepted.
        send(new BankBindPacket(BANK, steves.get(1).m_20148_(), true));
        assertEquals(0, be().getBoundEntityCount());
        send(new BankBindPacket(BANK, steves.get(0).m_20148_(), true));
        assertEquals(List.of(steves.get(0).m_20148_()), be().getBoundEntityUUIDs());
    }
}
