/*
 * Plans a crafting session at the workshop block found at the remembered work position during the
 * 2000 to 12000 window, once the container check is done for the day. canStart looks for any
 * recipe whose every ingredient Steve already carries in the needed amount. The plan then walks to
 * WORK_POS and hands over to ProcessWorkshopRecipeTask, capped at a configured number of crafts.
 * The materials it checks for are the ones WorkshopInventoryGoal takes from the workshop in the
 * morning.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.ProcessWorkshopRecipeTask;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Uses the dedicated workshop block to craft recipe output day by day. */
public class WorkshopWorkGoal implements Goal {
    @Override public String id() { return "workshop_work"; }
    /**
     * 360, below the 410 of WorkshopSellProductsGoal.
     */
    @Override public int priority() { return 360; }

    @Override
    public boolean canStart(SteveEntity steve, long dayTime) {
        return dayTime >= 2000L && dayTime < 12000L
                && steve.hasCheckedContainerToday()
                && Goals.memoryPos(steve, MemoryKey.WORK_POS) != null
                && hasCraftableRecipe(steve);
    }

    /**
     * Always false.
     */
    @Override public boolean canContinue(SteveEntity steve) { return false; }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        BlockPos work = Goals.memoryPos(steve, MemoryKey.WORK_POS);
        if (work != null) tasks.add(new MoveToTask(work));
        // The task does the crafting; this goal only checks at start that at least one craft was
        // possible.
        tasks.add(new ProcessWorkshopRecipeTask(AIConfig.WORKSHOP_MAX_CRAFTS_PER_WORK_TASK));
        return Plan.of(tasks);
    }

    /**
     * Stops at the first craftable recipe in getRecipesSorted order; a missing workshop block
     * means nothing is craftable.
     */
    private boolean hasCraftableRecipe(SteveEntity steve) {
        WorkshopblockEntity workshop = getWorkshopBlock(steve);
        if (workshop == null) return false;
        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) if (canCraft(steve, recipe)) return true;
        return false;
    }

    /**
     * A recipe with no ingredients is never craftable. Each ingredient key must give a stack that
     * passes m_41619_ and be held in at least the listed amount: needing 3 and holding 2 fails.
     * The output key must also pass that check and the output count must be above 0.
     */
    private boolean canCraft(SteveEntity steve, WorkshopRecipe recipe) {
        if (recipe.getIngredients().isEmpty()) return false;
        for (Map.Entry<String, Integer> entry : recipe.getIngredients().entrySet()) {
            ItemStack req = ItemStackKey.stackFromKey(entry.getKey());
            if (req.m_41619_() || InventoryUtils.getCount(steve, req) < entry.getValue()) return false;
        }
        return !ItemStackKey.stackFromKey(recipe.getOutput()).m_41619_() && recipe.getOutputCount() > 0;
    }

    /**
     * Reads the block entity at WORK_POS in Steve's level; no block entity, or one of another
     * type, gives null.
     */
    private WorkshopblockEntity getWorkshopBlock(SteveEntity steve) {
        BlockPos work = Goals.memoryPos(steve, MemoryKey.WORK_POS);
        if (work == null) return null;
        BlockEntity be = steve.m_9236_().m_7702_(work);
        return be instanceof WorkshopblockEntity ws ? ws : null;
    }
}
