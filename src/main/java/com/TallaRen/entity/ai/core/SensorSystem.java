/*
 * Keeps a SteveEntity's memory filled with the positions and counts its AI reads, recomputing each
 * value on a schedule instead of on every tick. tick is the entry point: it refreshes the home,
 * work, bed and merchant positions through updatePos, then branches on profession. For farmers it
 * also finds a farm, counts two items in the home containers and builds harvest and plant lists.
 * shouldRefresh offsets the tick counter by a per-entity number, so different entities rescan on
 * different ticks. Every stored value carries a time-to-live, and updatePos records a failed
 * lookup through rememberMissing with that same time-to-live.
 */
package com.TallaRen.entity.ai.core;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.BedInfo;
import com.TallaRen.utils.ContainerUtils;
import com.TallaRen.utils.FarmAreaScanner;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class SensorSystem {
    /**
     * With radius r, findFarm checks (2r+1)^2 columns at a single height.
     */
    private static final int SEARCH_RADIUS = AIConfig.SENSOR_SEARCH_RADIUS;
    private static final int LIGHT_REFRESH_INTERVAL = AIConfig.SENSOR_LIGHT_REFRESH_INTERVAL;
    private static final int HEAVY_REFRESH_INTERVAL = AIConfig.SENSOR_HEAVY_REFRESH_INTERVAL;
    private static final int FARM_WORK_REFRESH_INTERVAL = AIConfig.FARM_WORK_REFRESH_INTERVAL;

    public static void tick(SteveEntity steve) {
        // One counter value is shared by both refresh checks in this call, so the light and heavy
        // decisions stay consistent within a tick.
        long gameTick = steve.m_9236_().m_46467_();
        boolean lightRefresh = shouldRefresh(steve, gameTick, LIGHT_REFRESH_INTERVAL);
        boolean heavyRefresh = shouldRefresh(steve, gameTick, HEAVY_REFRESH_INTERVAL);

        // When lightRefresh is false, a position is still looked up if updatePos finds nothing
        // stored under its key.
        updatePos(steve, MemoryKey.HOME_POS, lightRefresh, LIGHT_REFRESH_INTERVAL,
                () -> {
                    int[] h = steve.getHomePos();
                    // Stored home and work coordinates use y == -1 to mean unset; returning null
                    // makes updatePos record the key as missing.
                    return h[1] != -1 ? new BlockPos(h[0], h[1], h[2]) : null;
                });
        updatePos(steve, MemoryKey.WORK_POS, lightRefresh, LIGHT_REFRESH_INTERVAL,
                () -> {
                    int[] w = steve.getWorkPos();
                    return w[1] != -1 ? new BlockPos(w[0], w[1], w[2]) : null;
                });
        // The bed position comes from the entity's own BedInfo first, and otherwise from the bed
        // that the home block assigned to this entity.
        updatePos(steve, MemoryKey.LAST_BED_POS, lightRefresh, LIGHT_REFRESH_INTERVAL,
                () -> {
                    BedInfo bedInfo = steve.getBedInfo();
                    if (bedInfo != null) {
                        return bedInfo.headPos();
                    }

                    int[] h = steve.getHomePos();
                    if (h[1] == -1) {
                        return null;
                    }

                    BlockEntity be = steve.m_9236_().m_7702_(new BlockPos(h[0], h[1], h[2]));
                    if (be instanceof HomeblockEntity home) {
                        // The home block looks up the assigned bed by the value from m_20148_; a
                        // block entity of another type at the home position yields null.
                        BedInfo assigned = home.getAssignedBedInfo(steve.m_20148_());
                        return assigned != null ? assigned.headPos() : null;
                    }
                    return null;
                });
        Profession profession = Profession.fromString(steve.getProfession());
        // The merchant lookup runs on the slower heavy interval and keeps its result for that
        // longer interval.
        updatePos(steve, MemoryKey.NEAREST_MERCHANT, heavyRefresh, HEAVY_REFRESH_INTERVAL,
                () -> findMerchant(steve));

        if (profession == Profession.FARMER) {
            updateFarmerSensors(steve, heavyRefresh);
        } else if (profession == Profession.WORKER || profession == Profession.RESOURCE_WORKER) {
            updateWorkerSensors(steve, heavyRefresh);
        }
    }

    private static void updateFarmerSensors(SteveEntity steve, boolean heavyRefresh) {
        // updateFarmWork prefers WORK_POS, so a farm is searched for only when no work position is
        // known.
        boolean hasWorkPos = steve.getMemory().get(MemoryKey.WORK_POS, BlockPos.class).isPresent();
        if (!hasWorkPos) {
            updatePos(steve, MemoryKey.LAST_FARM_POS, heavyRefresh, HEAVY_REFRESH_INTERVAL,
                    () -> findFarm(steve));
        }
        // The counts are also refilled once HOME_WHEAT_COUNT stops being valid, for example after
        // the fixed 200-tick lifetime set in updateHomeInventory.
        if (heavyRefresh || !steve.getMemory().hasValid(MemoryKey.HOME_WHEAT_COUNT)) {
            updateHomeInventory(steve);
        }
        long gameTick = steve.m_9236_().m_46467_();
        // The farm scan has its own interval but the same per-entity offset as the other refresh
        // checks.
        boolean farmWorkRefresh = shouldRefresh(steve, gameTick, FARM_WORK_REFRESH_INTERVAL);
        if (farmWorkRefresh || !steve.getMemory().hasValid(MemoryKey.FARM_HARVEST_POSITIONS)) {
            updateFarmWork(steve);
        }
    }

    private static void updateWorkerSensors(SteveEntity steve, boolean heavyRefresh) {
        // Worker-specific sensors can be added here if needed
    }

    /**
     * floorMod keeps the remainder non-negative. Example: with interval 20 and a per-entity offset
     * of 7, refresh happens on ticks 13, 33, 53 and so on.
     */
    private static boolean shouldRefresh(SteveEntity steve, long gameTick, int interval) {
        return Math.floorMod(gameTick + (long) steve.m_19879_(), interval) == 0L;
    }

    /**
     * A forced refresh always reruns the finder, overwriting any stored value or missing marker
     * for the key.
     */
    private static void updatePos(SteveEntity steve, MemoryKey key, boolean forceRefresh, long ttlTicks,
                                  Supplier<BlockPos> finder) {
        if (!forceRefresh && steve.getMemory().has(key)) {
            return;
        }
        BlockPos pos = finder.get();
        if (pos != null) {
            steve.getMemory().set(key, pos, ttlTicks);
        } else {
            steve.getMemory().rememberMissing(key, ttlTicks);
        }
    }

    private static void updateHomeInventory(SteveEntity steve) {
        // Both items are counted in one pass over the home containers, and an item that is absent
        // is stored as 0.
        Map<Item, Integer> counts = ContainerUtils.getItemCountsInHome(
                steve,
                Set.of(Items.f_42405_, Items.f_42404_)
        );
        steve.getMemory().set(MemoryKey.HOME_WHEAT_COUNT,
                counts.getOrDefault(Items.f_42405_, 0), 200L);
        steve.getMemory().set(MemoryKey.HOME_SEED_COUNT,
                counts.getOrDefault(Items.f_42404_, 0), 200L);
    }

    private static void updateFarmWork(SteveEntity steve) {
        // WORK_POS takes priority over LAST_FARM_POS as the centre of the scan.
        BlockPos farmPos = steve.getMemory().get(MemoryKey.WORK_POS, BlockPos.class)
                .or(() -> steve.getMemory().get(MemoryKey.LAST_FARM_POS, BlockPos.class))
                .orElse(null);
        if (farmPos == null) {
            // Both lists are cleared so the farmer does not act on targets from an earlier farm.
            steve.getMemory().remove(MemoryKey.FARM_HARVEST_POSITIONS);
            steve.getMemory().remove(MemoryKey.FARM_PLANT_POSITIONS);
            return;
        }

        // The sets remove duplicates while keeping scan order. A crop at a scanned "crop" position
        // and the same crop found above a scanned "farmland" position below it are stored once.
        Set<BlockPos> harvest = new LinkedHashSet<>();
        Set<BlockPos> plant = new LinkedHashSet<>();
        BlockEntity blockEntity = steve.m_9236_().m_7702_(farmPos);
        if (blockEntity instanceof FarmblockEntity farmblock) {
            if (farmblock.getFarmBlockInfos().isEmpty()) {
                // An empty scan list triggers a rescan of the farm block's area before the lists
                // are built.
                farmblock.rescanArea();
            }

            for (FarmAreaScanner.FarmBlockInfo info : farmblock.getFarmBlockInfos()) {
                BlockPos pos = info.getPos();
                BlockState state = steve.m_9236_().m_8055_(pos);
                // Only positions whose category is "crop" are checked here, and the block there
                // must be a CropBlock that passes m_52307_.
                if ("crop".equals(info.getBlockCategory())
                        && state.m_60734_() instanceof CropBlock crop
                        && crop.m_52307_(state)) {
                    harvest.add(pos);
                    continue;
                }

                // A mature crop grown on scanned farmland, planted after the scan, is harvested too.
                BlockState above = steve.m_9236_().m_8055_(pos.m_7494_());
                if ("farmland".equals(info.getBlockCategory())
                        && above.m_60734_() instanceof CropBlock crop
                        && crop.m_52307_(above)) {
                    harvest.add(pos.m_7494_());
                    continue;
                }

                // A plant target is the position above a "farmland" entry, and only when the block
                // there is f_50093_ and the block above passes m_60795_.
                if ("farmland".equals(info.getBlockCategory())
                        && state.m_60734_() == Blocks.f_50093_
                        && steve.m_9236_().m_8055_(pos.m_7494_()).m_60795_()) {
                    plant.add(pos.m_7494_());
                }
            }
        } else {
            // Without a farm block entity, an 11x11x3 box around farmPos (363 positions) is
            // scanned directly, with no categories.
            for (int x = -5; x <= 5; x++) {
                for (int z = -5; z <= 5; z++) {
                    for (int y = -1; y <= 1; y++) {
                        BlockPos pos = farmPos.m_7918_(x, y, z);
                        BlockState state = steve.m_9236_().m_8055_(pos);
                        if (state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state)) {
                            harvest.add(pos);
                        } else if (state.m_60734_() == Blocks.f_50093_
                                && steve.m_9236_().m_8055_(pos.m_7494_()).m_60795_()) {
                            plant.add(pos.m_7494_());
                        }
                    }
                }
            }
        }
        // The lists live 100 ticks longer than the refresh interval, so they stay valid until the
        // next scheduled scan replaces them. For example, an interval of 100 gives a 200-tick
        // lifetime.
        steve.getMemory().set(MemoryKey.FARM_HARVEST_POSITIONS, new ArrayList<>(harvest),
                (long) FARM_WORK_REFRESH_INTERVAL + 100L);
        steve.getMemory().set(MemoryKey.FARM_PLANT_POSITIONS, new ArrayList<>(plant),
                (long) FARM_WORK_REFRESH_INTERVAL + 100L);
        AIDebug.log(steve, "farm scan center=" + farmPos
                + " harvest=" + harvest.size()
                + " plant=" + plant.size());
    }

    private static BlockPos findChest(SteveEntity steve) {
        BlockPos cur = steve.m_20183_();
        for (int x = -SEARCH_RADIUS; x <= SEARCH_RADIUS; x++) {
            for (int z = -SEARCH_RADIUS; z <= SEARCH_RADIUS; z++) {
                for (int y = -2; y <= 2; y++) {
                    BlockPos pos = cur.m_7918_(x, y, z);
                    BlockEntity be = steve.m_9236_().m_7702_(pos);
                    if (be instanceof RandomizableContainerBlockEntity) return pos;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first match, scanning x in the outer loop and z in the inner loop at the
     * entity's own height only, or null if nothing in the square matches.
     */
    private static BlockPos findFarm(SteveEntity steve) {
        BlockPos cur = steve.m_20183_();
        for (int x = -SEARCH_RADIUS; x <= SEARCH_RADIUS; x++) {
            for (int z = -SEARCH_RADIUS; z <= SEARCH_RADIUS; z++) {
                BlockPos pos = cur.m_7918_(x, 0, z);
                Block block = steve.m_9236_().m_8055_(pos).m_60734_();
                if (block == Blocks.f_50093_ || block instanceof CropBlock) return pos;
            }
        }
        return null;
    }

    private static BlockPos findMerchant(SteveEntity steve) {
        return MerchantFinder.findMerchantPos(steve);
    }
}
