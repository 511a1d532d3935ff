/*
 * Takes a snapshot of a town's villagers and work blocks by resolving each registered block
 * position to its block entity in the level. Villagers from the town's own bindings and from every
 * home, farm, merchant, workshop and resource block are deduplicated by UUID in first-seen order,
 * and those for which m_213877_ is true are left out. Separate maps link each villager UUID to its
 * home, farm or workshop, and all merchant blocks are listed. The villager scan walks every block
 * info, while the per-type maps use getBlockInfosByType with a type string.
 */
package com.TallaRen.block.entity.townblock.offline;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;
import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public record OfflineTownContext(
        List<SteveEntity> townSteves,
        Map<UUID, HomeblockEntity> homes,
        Map<UUID, FarmblockEntity> farms,
        Map<UUID, WorkshopblockEntity> workshops,
        List<MerchantblockEntity> merchants
) {
    public static OfflineTownContext collect(TownblockEntity town, Level level) {
        Map<UUID, SteveEntity> steves = new LinkedHashMap<>();
        // The town's own bound villagers are added first, so they lead the resulting list.
        addSteves(steves, town.getBoundSteves());
        for (TownblockEntity.BlockInfo info : town.getBlockInfos()) {
            // Positions with no block entity, or one of another class, fall through every branch
            // and add nothing.
            BlockEntity blockEntity = level.m_7702_(info.getPos());
            if (blockEntity instanceof HomeblockEntity home) {
                addSteves(steves, home.getBoundSteves());
            } else if (blockEntity instanceof FarmblockEntity farm) {
                addSteves(steves, farm.getBoundSteves());
            } else if (blockEntity instanceof MerchantblockEntity merchant) {
                // A merchant has a single bound entity, and addSteve ignores it unless it is a
                // SteveEntity.
                addSteve(steves, merchant.getBoundEntity());
            } else if (blockEntity instanceof WorkshopblockEntity workshop) {
                addSteves(steves, workshop.getBoundSteves());
            } else if (blockEntity instanceof ResourceblockEntity resource) {
                addSteves(steves, resource.getBoundSteves());
            }
        }
        // The villager list is an ArrayList copy in insertion order, while the maps are built by
        // separate scans of the same level.
        return new OfflineTownContext(
                new ArrayList<>(steves.values()),
                collectHomesByResident(town, level),
                collectFarmsByWorker(town, level),
                collectWorkshopsByWorker(town, level),
                collectMerchants(town, level)
        );
    }

    private static void addSteve(Map<UUID, SteveEntity> steves, Entity entity) {
        // putIfAbsent keeps the first instance seen for a UUID, and a later duplicate never
        // replaces it.
        if (entity instanceof SteveEntity steve && !steve.m_213877_()) {
            steves.putIfAbsent(steve.m_20148_(), steve);
        }
    }

    private static void addSteves(Map<UUID, SteveEntity> steves, List<SteveEntity> entities) {
        for (SteveEntity steve : entities) {
            addSteve(steves, steve);
        }
    }

    /**
     * If one villager is bound to two homes, the later one in getBlockInfosByType order wins
     * because put overwrites. No m_213877_ check is applied here.
     */
    private static Map<UUID, HomeblockEntity> collectHomesByResident(TownblockEntity town, Level level) {
        Map<UUID, HomeblockEntity> homes = new LinkedHashMap<>();
        for (TownblockEntity.BlockInfo info : town.getBlockInfosByType("home_block")) {
            BlockEntity blockEntity = level.m_7702_(info.getPos());
            if (blockEntity instanceof HomeblockEntity home) {
                for (SteveEntity steve : home.getBoundSteves()) {
                    homes.put(steve.m_20148_(), home);
                }
            }
        }
        return homes;
    }

    /**
     * Same pattern as homes: a villager bound to several farms maps to the last farm scanned.
     */
    private static Map<UUID, FarmblockEntity> collectFarmsByWorker(TownblockEntity town, Level level) {
        Map<UUID, FarmblockEntity> farms = new LinkedHashMap<>();
        for (TownblockEntity.BlockInfo info : town.getBlockInfosByType("farm_block")) {
            BlockEntity blockEntity = level.m_7702_(info.getPos());
            if (blockEntity instanceof FarmblockEntity farm) {
                for (SteveEntity steve : farm.getBoundSteves()) {
                    farms.put(steve.m_20148_(), farm);
                }
            }
        }
        return farms;
    }

    /**
     * Same pattern as homes, keyed by each bound workshop worker.
     */
    private static Map<UUID, WorkshopblockEntity> collectWorkshopsByWorker(TownblockEntity town, Level level) {
        Map<UUID, WorkshopblockEntity> workshops = new LinkedHashMap<>();
        for (TownblockEntity.BlockInfo info : town.getBlockInfosByType("workshop_block")) {
            BlockEntity blockEntity = level.m_7702_(info.getPos());
            if (blockEntity instanceof WorkshopblockEntity workshop) {
                for (SteveEntity steve : workshop.getBoundSteves()) {
                    workshops.put(steve.m_20148_(), workshop);
                }
            }
        }
        return workshops;
    }

    /**
     * Every merchant block of that type is included, whether or not it has a bound entity.
     */
    private static List<MerchantblockEntity> collectMerchants(TownblockEntity town, Level level) {
        List<MerchantblockEntity> merchants = new ArrayList<>();
        for (TownblockEntity.BlockInfo info : town.getBlockInfosByType("merchant_block")) {
            BlockEntity blockEntity = level.m_7702_(info.getPos());
            if (blockEntity instanceof MerchantblockEntity merchant) {
                merchants.add(merchant);
            }
        }
        return merchants;
    }
}
