/*
 * Asks the merchant block at the Steve's work position to log its daily business summary,
 * finishing after one tick either way.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MerchantBusinessSummaryTask implements AITask {
    private boolean done;

    @Override
    public void start(SteveEntity steve) {
        done = false;
    }

    @Override
    public void tick(SteveEntity steve) {
        int[] workPos = steve.getWorkPos();
        // Only a three-element position whose y is not -1 is used. Anything else, or a
        // non-merchant block there, is skipped silently.
        if (workPos != null && workPos.length == 3 && workPos[1] != -1) {
            BlockPos pos = new BlockPos(workPos[0], workPos[1], workPos[2]);
            BlockEntity blockEntity = steve.m_9236_().m_7702_(pos);
            if (blockEntity instanceof MerchantblockEntity merchant) {
                merchant.logDailyBusinessSummary();
            }
        }
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
