/*
 * Walks every block in a box centred on origin, reaching rangeX, rangeY and rangeZ blocks in each
 * direction. It records FarmBlock positions as "farmland" and CropBlock positions as "crop", each
 * with its registry key, and records positions that hold container block entities. Each scan
 * builds fresh lists, so the scanner keeps no state between calls. The box has (2r+1) positions
 * per axis: ranges 5, 2 and 5 visit 11 × 5 × 11 = 605 blocks. Negative ranges skip the loops and
 * give an empty result.
 */
package com.TallaRen.utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 农场区域扫描器
 */
public class FarmAreaScanner {

    /**
     * 农场方块信息类
     */
    public static class FarmBlockInfo {
        private final BlockPos pos;
        /**
         * Registry key of the block, as a string.
         */
        private final String blockType;
        /**
         * Either "farmland" or "crop", as set by scan.
         */
        private final String blockCategory;

        public FarmBlockInfo(BlockPos pos, String blockType, String blockCategory) {
            this.pos = pos;
            this.blockType = blockType;
            this.blockCategory = blockCategory;
        }

        public BlockPos getPos() {
            return pos;
        }

        public String getBlockType() {
            return blockType;
        }

        public String getBlockCategory() {
            return blockCategory;
        }
    }

    /**
     * 扫描结果类
     */
    public static class ScanResult {
        /**
         * Filled in scan order: x outermost, then y, then z, each ascending.
         */
        private final List<FarmBlockInfo> farmBlockInfos;
        private final List<BlockPos> containerPositions;

        public ScanResult(List<FarmBlockInfo> farmBlocks, List<BlockPos> containerPositions) {
            this.farmBlockInfos = farmBlocks;
            this.containerPositions = containerPositions;
        }

        public List<FarmBlockInfo> getFarmBlockInfos() {
            return farmBlockInfos;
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

    /**
     * The ranges are half-widths, not full sizes.
     */
    public FarmAreaScanner(Level level, BlockPos origin, int rangeX, int rangeY, int rangeZ) {
        this.level = level;
        this.origin = origin;
        this.rangeX = rangeX;
        this.rangeY = rangeY;
        this.rangeZ = rangeZ;
    }

    /**
     * 扫描农场区域
     */
    public ScanResult scan() {
        List<FarmBlockInfo> farmBlockInfos = new ArrayList<>();
        List<BlockPos> containerPositions = new ArrayList<>();

        // Visits positions from origin minus range to origin plus range inclusive on each axis, so
        // the origin itself is scanned.
        for (int dx = -rangeX; dx <= rangeX; dx++) {
            for (int dy = -rangeY; dy <= rangeY; dy++) {
                for (int dz = -rangeZ; dz <= rangeZ; dz++) {
                    BlockPos currentPos = origin.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(currentPos);

                    // 统计农场方块（耕地和作物）
                    if (state.m_60734_() instanceof FarmBlock) {
                        farmBlockInfos.add(new FarmBlockInfo(
                                currentPos,
                                ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(),
                                "farmland"));
                    }
                    if (state.m_60734_() instanceof CropBlock) {
                        farmBlockInfos.add(new FarmBlockInfo(
                                currentPos,
                                ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(),
                                "crop"));
                    }

                    // 扫描容器
                    BlockEntity be = level.m_7702_(currentPos);
                    // A position is added at most once, since all four type checks share one if.
                    if (be instanceof BaseContainerBlockEntity
                            || be instanceof ChestBlockEntity
                            || be instanceof BarrelBlockEntity
                            || be instanceof ShulkerBoxBlockEntity) {
                        containerPositions.add(currentPos);
                    }
                }
            }
        }

        return new ScanResult(farmBlockInfos, containerPositions);
    }
}
