/*
 * Walks the same centred box as the farm scanner, collecting beds and container positions. Each
 * bed is normalised to its head position through BedInfo.fromState, so the two halves of one bed
 * collapse into a single entry. When fromState returns null, the scanned position itself is used.
 * bedPos is the first bed met in scan order (x, then y, then z ascending) and is null when the box
 * holds no bed.
 */
package com.TallaRen.utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 家园区域扫描器
 */
public class HomeAreaScanner {

    /**
     * 扫描结果类
     */
    public static class ScanResult {
        /**
         * First normalised bed position found; null if none.
         */
        private final BlockPos bedPos;
        /**
         * Unique normalised positions, including beds for which BedInfo.fromState returned null,
         * so this list can be longer than beds.
         */
        private final List<BlockPos> bedPositions;
        /**
         * Unique by headPos; only beds that BedInfo.fromState could describe.
         */
        private final List<BedInfo> beds;
        private final List<BlockPos> containerPositions;

        public ScanResult(BlockPos bedPos, List<BlockPos> bedPositions, List<BedInfo> beds,
                List<BlockPos> containerPositions) {
            this.bedPos = bedPos;
            this.bedPositions = bedPositions;
            this.beds = beds;
            this.containerPositions = containerPositions;
        }

        public BlockPos getBedPos() {
            return bedPos;
        }

        public List<BlockPos> getBedPositions() {
            return bedPositions;
        }

        public List<BedInfo> getBeds() {
            return beds;
        }

        public List<BlockPos> getContainerPositions() {
            return containerPositions;
        }
    }

    private final Level level;
    private final BlockPos origin;
    private final int rangeX;
    private final int rangeY;
    private final int rangeZ;

    public HomeAreaScanner(Level level, BlockPos origin, int rangeX, int rangeY, int rangeZ) {
        this.level = level;
        this.origin = origin;
        this.rangeX = rangeX;
        this.rangeY = rangeY;
        this.rangeZ = rangeZ;
    }

    /**
     * 扫描家园区域
     */
    public ScanResult scan() {
        BlockPos bedPos = null;
        List<BlockPos> bedPositions = new ArrayList<>();
        List<BedInfo> beds = new ArrayList<>();
        List<BlockPos> containerPositions = new ArrayList<>();

        for (int dx = -rangeX; dx <= rangeX; dx++) {
            for (int dy = -rangeY; dy <= rangeY; dy++) {
                for (int dz = -rangeZ; dz <= rangeZ; dz++) {
                    BlockPos currentPos = origin.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(currentPos);

                    // 扫描床
                    if (state.m_60734_() instanceof BedBlock) {
                        BedInfo bed = BedInfo.fromState(currentPos, state);
                        // Both halves of a bed map to the same head position here, so the
                        // duplicate checks below keep one entry per bed.
                        BlockPos normalized = bed != null ? bed.headPos() : currentPos;
                        if (bedPos == null) {
                            bedPos = normalized;
                        }
                        // List.contains is a linear search, so the cost grows with the number of
                        // beds found.
                        if (!bedPositions.contains(normalized)) {
                            bedPositions.add(normalized);
                        }
                        // Compares head positions rather than whole BedInfo objects, so the second
                        // half of a bed is not added again.
                        if (bed != null && beds.stream().noneMatch(existing -> existing.headPos().equals(bed.headPos()))) {
                            beds.add(bed);
                        }
                    }

                    // 扫描容器
                    BlockEntity be = level.m_7702_(currentPos);
                    // Same container test as FarmAreaScanner; each matching position is listed
                    // once.
                    if (be instanceof BaseContainerBlockEntity
                            || be instanceof ChestBlockEntity
                            || be instanceof BarrelBlockEntity
                            || be instanceof ShulkerBoxBlockEntity) {
                        containerPositions.add(currentPos);
                    }
                }
            }
        }

        return new ScanResult(bedPos, bedPositions, beds, containerPositions);
    }
}
