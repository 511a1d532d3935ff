/*
 * Ends a romantic pair in start once either side's value has fallen to -10 or into the REJECTED
 * tier. Both sides take the same -25 penalty, are forced back to FRIEND and log the breakup. The
 * task is done after start whatever shouldBreakUp decides.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.social.RelationshipTier;
import com.TallaRen.entity.ai.social.RelationshipType;
import com.TallaRen.entity.custom.SteveEntity;

/**
 * 当浪漫关系足够差时，将双方的关系降级为朋友。
 */
public class RomanticBreakupTask implements AITask {
    /**
     * 触发分手的关系值阈值。
     */
    private static final int BREAKUP_RELATIONSHIP_THRESHOLD = -10;

    /**
     * 浪漫分手的关系处罚（被双方使用）。
     */
    private static final int BREAKUP_RELATIONSHIP_PENALTY = -25;
    private final SteveEntity partner;
    private boolean done;

    /**
     * 为指定的配对创建分手尝试。
     */
    public RomanticBreakupTask(SteveEntity partner) {
        this.partner = partner;
    }

    /**
     * 如果满足分手条件，则施加关系处罚，
     * 并将双方的关系类型强制设为朋友。
     */
    @Override
    public void start(SteveEntity steve) {
        // done is set before the check, so the task ends even when no breakup happens.
        done = true;
        if (!shouldBreakUp(steve, partner)) {
            return;
        }
        steve.addRelationship(partner.m_20148_(), partner.getSteveName(), BREAKUP_RELATIONSHIP_PENALTY);
        partner.addRelationship(steve.m_20148_(), steve.getSteveName(), BREAKUP_RELATIONSHIP_PENALTY);
        // Both directions are changed, so neither side still holds the other as ROMANTIC.
        steve.setRelationshipTypeForced(partner.m_20148_(), RelationshipType.FRIEND);
        partner.setRelationshipTypeForced(steve.m_20148_(), RelationshipType.FRIEND);
        // The log records the penalty as a positive 25.
        steve.addActivityLog("romantic_breakup", partner.getSteveName(), Math.abs(BREAKUP_RELATIONSHIP_PENALTY));
        partner.addActivityLog("romantic_breakup", steve.getSteveName(), Math.abs(BREAKUP_RELATIONSHIP_PENALTY));
    }

    /**
     * 立即完成 — 分手逻辑放在 start() 中。
     */
    @Override
    public void tick(SteveEntity steve) {
    }

    @Override
    public boolean isDone() {
        return done;
    }

    /**
     * 返回 {@code true} 当两个实体互为浪漫关系，并且至少一方对另一方的
     * 关系值 &le; -10 或已达到 {@link RelationshipTier#REJECTED}。
     */
    public static boolean shouldBreakUp(SteveEntity first, SteveEntity second) {
        // Requires ROMANTIC in both directions; a one-sided ROMANTIC type never leads to a breakup
        // here.
        if (!RomanticConfessionTask.isRomanticPair(first, second)) {
            return false;
        }
        int firstValue = first.getRelationshipValue(second.m_20148_());
        int secondValue = second.getRelationshipValue(first.m_20148_());
        // Example: values of 40 and -12 break up because -12 ≤ -10; values of 40 and 5 break up
        // only if RelationshipTier maps 5 to REJECTED.
        return firstValue <= BREAKUP_RELATIONSHIP_THRESHOLD
                || secondValue <= BREAKUP_RELATIONSHIP_THRESHOLD
                || RelationshipTier.fromValue(firstValue) == RelationshipTier.REJECTED
                || RelationshipTier.fromValue(secondValue) == RelationshipTier.REJECTED;
    }
}
