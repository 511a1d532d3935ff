/*
 * Plants one seed in a single tick. The target must be air over farmland, and the first inventory
 * stack that cropForSeed maps to a crop is consumed to place that crop's default state. Every
 * outcome, including each skip, is logged and finishes the task.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class PlantSeedTask implements AITask {
    private final BlockPos pos;
    private boolean done;

    public PlantSeedTask(BlockPos pos) {
        this.pos = pos;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("planting");
    }

    @Override
    public void tick(SteveEntity steve) {
        if (!steve.m_9236_().m_8055_(pos).m_60795_()) {
            AIDebug.log(steve, "skip plant pos=" + pos + " reason=not_air");
            done = true;
            return;
        }
        if (steve.m_9236_().m_8055_(pos.m_7495_()).m_60734_() != Blocks.f_50093_) {
            AIDebug.log(steve, "skip plant pos=" + pos + " reason=not_farmland");
            done = true;
            return;
        }

        // Inventory order decides which seed is used when several kinds are carried.
        for (ItemStack stack : steve.getInventory()) {
            if (stack.m_41619_()) continue;
            Block cropBlock = cropForSeed(stack.m_41720_());
            if (cropBlock != null) {
                Item seed = stack.m_41720_();
                steve.m_9236_().m_46597_(pos, cropBlock.m_49966_());
                // The stack shrinks by one before the inventory is passed back through
                // setInventory.
                stack.m_41774_(1);
                steve.setInventory(steve.getInventory());
                AIDebug.log(steve, "plant seed pos=" + pos + " item=" + seed);
                done = true;
                return;
            }
        }
        AIDebug.log(steve, "skip plant pos=" + pos + " reason=no_seed");
        done = true;
    }

    /**
     * Maps four specific items to four crop blocks. Any other item yields null and is passed over.
     */
    private Block cropForSeed(Item item) {
        if (item == Items.f_42404_) return Blocks.f_50092_;
        if (item == Items.f_42619_)      return Blocks.f_50249_;
        if (item == Items.f_42620_)      return Blocks.f_50250_;
        if (item == Items.f_42733_) return Blocks.f_50444_;
        return null;
    }

    @Override
    public boolean isDone() { return done; }
}
