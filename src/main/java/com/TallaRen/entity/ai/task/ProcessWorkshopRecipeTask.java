/*
 * Performs one timed batch of workshop crafting for Steve. On its first tick it finds the workshop
 * block entity at Steve's work position, takes the first sorted recipe Steve can craft at least
 * once, and caps the batch at maxCrafts. It then waits a duration that grows with the batch and,
 * on the last tick, removes the ingredients and adds the output. start must run before tick,
 * because it clears the selection and the counters that tick reads.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * 在工坊方块上加工配方产物。
 *
 * 根据配方和Steve的库存确定最大批次，
 * 为加工时间等待后，消耗原料并生成产物。
 */
public class ProcessWorkshopRecipeTask implements AITask {
    private static final int BASE_PROCESS_TICKS = AIConfig.WORKSHOP_PROCESS_BASE_TICKS;
    private static final int TICKS_PER_CRAFT = AIConfig.WORKSHOP_PROCESS_TICKS_PER_CRAFT;

    /**
     * 此任务每次激活的最大批次限制。
     */
    private final int maxCrafts;
    private boolean done;
    /**
     * Stays false until a recipe is chosen, so tick calls initializeProcessing only on its first
     * call after start.
     */
    private boolean initialized;
    private WorkshopRecipe selectedRecipe;
    private int selectedCrafts;
    private int processTicks;
    private int elapsedTicks;

    // 构造函数，创建具有最大批次限制的 ProcessWorkshopRecipeTask。
    public ProcessWorkshopRecipeTask(int maxCrafts) {
        this.maxCrafts = maxCrafts;
    }

    // 开始处理工坊配方任务，重置状态并设置初始状态键。
    @Override
    public void start(SteveEntity steve) {
        done = false;
        initialized = false;
        selectedRecipe = null;
        selectedCrafts = 0;
        processTicks = 0;
        elapsedTicks = 0;
        steve.setStatusKey("preparing_process");
    }

    // 处理工坊配方的每一tick逻辑，包括初始化加工过程、更新已过时间状态和完成加工。
    @Override
    public void tick(SteveEntity steve) {
        // If there is no workshop or no craftable recipe, the task ends at once and nothing is
        // consumed.
        if (!initialized && !initializeProcessing(steve)) {
            done = true;
            return;
        }

        // The counter rises before the check, so with processTicks = 3 finishing happens on the
        // third tick call, counting the one that initialized.
        elapsedTicks++;
        steve.setStatusKey("processing_progress", elapsedTicks + "/" + processTicks);
        if (elapsedTicks < processTicks) {
            return;
        }

        // done is set even when finishProcessing returns early, so a failed consume still ends the
        // task.
        finishProcessing(steve);
        done = true;
    }

    /**
     * 按排序查找第一个可加工的配方，并确定其批次。
     */
    private boolean initializeProcessing(SteveEntity steve) {
        WorkshopblockEntity workshop = getWorkshopBlock(steve);
        if (workshop == null) {
            return false;
        }

        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            // Example: a recipe needing 2 of A and 1 of B, with Steve carrying 7 A and 5 B, gives
            // min(7/2, 5/1) = 3, which is then capped by maxCrafts.
            int crafts = Math.min(getCraftableCount(steve, recipe), maxCrafts);
            if (crafts <= 0) {
                continue;
            }

            selectedRecipe = recipe;
            selectedCrafts = crafts;
            // Example: with a base of 20 and 10 per craft, 3 crafts take 20 + 3 * 10 = 50 ticks.
            processTicks = BASE_PROCESS_TICKS + crafts * TICKS_PER_CRAFT;
            initialized = true;
            AIDebug.log(steve, "工坊开始加工 配方=" + recipe.getId() + " 批次=" + crafts + " 预计耗时=" + processTicks + "tick");
            return true;
        }

        return false;
    }

    /**
     * 消耗原料并生成产物。
     */
    private void finishProcessing(SteveEntity steve) {
        if (selectedRecipe == null || selectedCrafts <= 0) {
            return;
        }
        // The inventory can change during the wait, so the full amount is checked again; if Steve
        // is short, nothing is removed and no output is made.
        if (!consumeIngredients(steve, selectedRecipe, selectedCrafts)) {
            return;
        }

        ItemStack output = createOutput(selectedRecipe, selectedCrafts);
        if (!output.m_41619_()) {
            InventoryUtils.addItemSafe(steve, output);
            steve.addActivityLog("crafted", selectedRecipe.getOutput(), output.m_41613_());
            AIDebug.log(steve, "工坊加工完成 配方=" + selectedRecipe.getId() + " 成品=" + selectedRecipe.getOutput()
                    + " 数量=" + output.m_41613_());
        }
    }

    // 获取给定配方当前可制作的最大数量。
    private int getCraftableCount(SteveEntity steve, WorkshopRecipe recipe) {
        // MAX_VALUE lets the first ingredient set the value; a recipe with no ingredients keeps
        // MAX_VALUE and is returned as 0.
        int craftable = Integer.MAX_VALUE;
        for (Map.Entry<String, Integer> entry : recipe.getIngredients().entrySet()) {
            ItemStack stack = ItemStackKey.stackFromKey(entry.getKey());
            // An unresolved key or a non-positive amount makes the recipe uncraftable and also
            // avoids dividing by zero.
            if (stack.m_41619_() || entry.getValue() <= 0) {
                return 0;
            }
            craftable = Math.min(craftable, InventoryUtils.getCount(steve, stack) / entry.getValue());
        }
        return craftable == Integer.MAX_VALUE ? 0 : craftable;
    }

    // 从 Steve 的库存中消耗指定数量的配方原料。
    private boolean consumeIngredients(SteveEntity steve, WorkshopRecipe recipe, int crafts) {
        // The first loop only checks, so removal starts only after every ingredient has been found
        // in the required amount.
        for (Map.Entry<String, Integer> entry : recipe.getIngredients().entrySet()) {
            ItemStack stack = ItemStackKey.stackFromKey(entry.getKey());
            if (!stack.m_41619_() && InventoryUtils.getCount(steve, stack) >= entry.getValue() * crafts) {
                continue;
            }
            return false;
        }
        for (Map.Entry<String, Integer> entry : recipe.getIngredients().entrySet()) {
            ItemStack stack = ItemStackKey.stackFromKey(entry.getKey());
            if (!stack.m_41619_()) {
                InventoryUtils.removeExact(steve, stack, entry.getValue() * crafts);
            }
        }
        return true;
    }

    // 为配方创建指定批次数量的输出ItemStack。
    private ItemStack createOutput(WorkshopRecipe recipe, int crafts) {
        ItemStack output = ItemStackKey.stackFromKey(recipe.getOutput());
        if (output.m_41619_() || recipe.getOutputCount() <= 0) {
            return ItemStack.f_41583_;
        }
        // The output count is outputCount * crafts; for example, 4 per craft over 3 crafts gives
        // 12.
        output.m_41764_(recipe.getOutputCount() * crafts);
        return output;
    }

    // 从 Steve 的工作位置获取关联的工坊方块实体。
    private WorkshopblockEntity getWorkshopBlock(SteveEntity steve) {
        int[] workPos = steve.getWorkPos();
        // A y of -1, a null array or a length other than 3 all yield no workshop.
        if (workPos == null || workPos.length != 3 || workPos[1] == -1) {
            return null;
        }
        BlockPos pos = new BlockPos(workPos[0], workPos[1], workPos[2]);
        var be = steve.m_9236_().m_7702_(pos);
        return be instanceof WorkshopblockEntity workshop ? workshop : null;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
