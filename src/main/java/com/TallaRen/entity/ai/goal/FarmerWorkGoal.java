/*
 * Plans farm work between 2000 and 12000 from remembered harvest and plant positions, keeping only
 * those that still hold in the world. A plan moves to the work position, or else the last farm
 * position. It harvests up to a per-plan cap of positions, replanting each when seeds are carried,
 * then plants up to another cap of empty positions. hasFarmWork uses the same filters, so the goal
 * starts only if at least one task beyond the move would be queued. canContinue is false, so every
 * run is a fresh plan from current memory and world state.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.HarvestCropTask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.PlantSeedTask;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

public class FarmerWorkGoal implements Goal {
    private static final int MAX_HARVEST_PER_PLAN = AIConfig.FARMER_MAX_HARVEST_PER_PLAN;
    private static final int MAX_PLANT_PER_PLAN = AIConfig.FARMER_MAX_PLANT_PER_PLAN;

    @Override
    public String id() {
        return "farmer_work";
    }

    @Override
    public int priority() {
        return 350;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        // This is the same window in which FarmerPatrolGoal runs, which instead requires that no
        // positions are remembered.
        return time >= 2000L
                && time < 12000L
                && hasFarmWork(steve);
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        BlockPos farmPos = Goals.memoryPos(steve, MemoryKey.WORK_POS);

        if (farmPos == null) {
            farmPos = Goals.memoryPos(steve, MemoryKey.LAST_FARM_POS);
        }

        // With neither position remembered, no move is queued and the harvest and plant tasks
        // follow directly.
        if (farmPos != null) {
            tasks.add(new MoveToTask(farmPos));
        }

        // Seeds are checked once at plan time and the result covers every replant and plant task
        // in this plan.
        boolean hasSeeds = InventoryUtils.hasSeeds(steve);

        int harvestCount = 0;

        for (BlockPos pos : getHarvestPositions(steve)) {
            // Post-increment means counts 0 up to cap minus 1 pass. With a cap of 3, the fourth
            // position breaks, so at most 3 harvests are queued, and a cap of 0 queues none.
            if (harvestCount++ >= MAX_HARVEST_PER_PLAN) {
                break;
            }

            // The stored position is passed, not the position resolveHarvestPos matched.
            tasks.add(new HarvestCropTask(pos));

            if (hasSeeds) {
                tasks.add(new PlantSeedTask(pos));
            }
        }

        if (hasSeeds) {
            int plantCount = 0;

            // The plant list is built at plan time, so spots that are still crops now are not in
            // it. Those are covered only by the replant after harvest.
            for (BlockPos pos : getPlantPositions(steve)) {
                if (plantCount++ >= MAX_PLANT_PER_PLAN) {
                    break;
                }

                tasks.add(new PlantSeedTask(pos));
            }
        }

        return Plan.of(tasks);
    }

    private boolean hasFarmWork(SteveEntity steve) {
        // Harvest work counts with or without seeds, while planting work counts only when seeds
        // are carried.
        return !getHarvestPositions(steve).isEmpty()
                || (InventoryUtils.hasSeeds(steve) && !getPlantPositions(steve).isEmpty());
    }

    private List<BlockPos> getHarvestPositions(SteveEntity steve) {
        List<BlockPos> valid = new ArrayList<>();

        for (BlockPos pos : getPositions(steve, MemoryKey.FARM_HARVEST_POSITIONS)) {
            // A remembered position stays valid if it or one of the two positions checked next to
            // it holds a mature crop.
            if (resolveHarvestPos(steve, pos) != null) {
                valid.add(pos);
            }
        }

        return valid;
    }

    private List<BlockPos> getPlantPositions(SteveEntity steve) {
        List<BlockPos> valid = new ArrayList<>();

        for (BlockPos pos : getPositions(steve, MemoryKey.FARM_PLANT_POSITIONS)) {
            if (canPlantAt(steve, pos)) {
                valid.add(pos);
            }
        }

        return valid;
    }

    /**
     * The given position is checked first, then two neighbouring positions in that order, and the
     * first mature crop found is returned. If none matches, null is returned.
     */
    private BlockPos resolveHarvestPos(SteveEntity steve, BlockPos pos) {
        if (isMatureCrop(steve, pos)) {
            return pos;
        }

        if (isMatureCrop(steve, pos.m_7494_())) {
            return pos.m_7494_();
        }

        if (isMatureCrop(steve, pos.m_7495_())) {
            return pos.m_7495_();
        }

        return null;
    }

    private boolean isMatureCrop(SteveEntity steve, BlockPos pos) {
        BlockState state = steve.m_9236_().m_8055_(pos);
        // Any block that is not a CropBlock is rejected, and a CropBlock must also pass the crop's
        // own check on its state.
        return state.m_60734_() instanceof CropBlock crop && crop.m_52307_(state);
    }

    private boolean canPlantAt(SteveEntity steve, BlockPos pos) {
        // Planting needs the target state to pass its check and the block beneath to be exactly
        // one specific block. Anything else rejects the position.
        if (!steve.m_9236_().m_8055_(pos).m_60795_()) {
            return false;
        }

        Block below = steve.m_9236_().m_8055_(pos.m_7495_()).m_60734_();
        return below == Blocks.f_50093_;
    }

    private List<BlockPos> getPositions(SteveEntity steve, MemoryKey key) {
        // A missing memory entry yields an empty list, so no positions are considered.
        return steve.getMemory()
                .get(key, List.class)
                .map(value -> (List<BlockPos>) value)
                .orElse(List.of());
    }
}
