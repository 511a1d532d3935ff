/*
 * Runs from the Steve's attacker for up to 100 ticks and re-issues the flee path every 20 ticks.
 * It ends early once isInDanger reports false.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.core.BlockPos;

public class PanicTask implements AITask {
    private boolean done = false;
    private int panicTicks = 0;
    private static final int PANIC_DURATION = 100; // 5秒

    @Override
    public void start(SteveEntity steve) {
        done = false;
        panicTicks = 0;
        steve.setStatusKey("fleeing");
        flee(steve);
    }

    @Override
    public void tick(SteveEntity steve) {
        panicTicks++;
        // Re-flees at ticks 20, 40, 60, 80 and 100.
        if (panicTicks % 20 == 0) {
            flee(steve);
        }
        if (panicTicks >= PANIC_DURATION || !steve.isInDanger()) {
            done = true;
            steve.setStatusKey("safe");
        }
    }

    private void flee(SteveEntity steve) {
        // With no attacker no path is set, so the task only waits for the timeout or for safety.
        if (steve.m_21188_() != null) {
            // 以自身为中心，朝攻击者的反方向逃跑
            BlockPos fleePos = steve.m_20183_().m_121996_(
                    steve.m_21188_().m_20183_().m_121996_(steve.m_20183_())
            );
            steve.m_21573_().m_26519_(fleePos.m_123341_(), fleePos.m_123342_(), fleePos.m_123343_(), 1.5);
        }
    }

    @Override
    public boolean isDone() { return done; }
}
