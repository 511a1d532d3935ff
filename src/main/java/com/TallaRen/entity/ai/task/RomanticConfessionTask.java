/*
 * Makes a single confession attempt between Steve and a partner in start, then ends. Eligibility
 * is checked first. One random roll then gates the attempt at TRIGGER_CHANCE, and a second roll
 * decides success against successChance. Success sets ROMANTIC on both sides through the
 * non-forced setter; rejection gives both sides a small penalty. isRomanticPair and
 * hasIntimateRomanticBehavior are static helpers, and RomanticBreakupTask calls isRomanticPair.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.entity.ai.social.RelationshipType;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.Random;

/**
 * 尝试在高关系好感度的 Steve 配对之间建立浪漫关系。
 *
 * 告白要求双方的关系都 &ge; 60，两个实体都处于自动管理的关系类型中
 * （{@link RelationshipType#isAutoManaged()}），且双方都单身。成功机率为 0.65，双方关系&ge;80 时加 0.2。
 * 成功后关系升级为浪漫；被拒绝时双方关系 -5 的处罚。
 */
public class RomanticConfessionTask implements AITask {
    /**
     * 配对被视为浪漫候选人的最小关系好感度。
     */
    private static final int MIN_RELATIONSHIP = 60;

    /**
     * 满足资格的配对触发告白任务的几率（12%）。
     */
    private static final double TRIGGER_CHANCE = 0.12;

    /**
     * 基础成功率。
     */
    private static final double BASE_SUCCESS_CHANCE = 0.65;

    /**
     * 当双方关系≥80时的成功率加成。
     */
    private static final double ENTHUSIASTIC_SUCCESS_BONUS = 0.2;

    /**
     * 告白被拒时的关系处罚（被双方使用）。
     */
    private static final int FAILURE_RELATIONSHIP_PENALTY = -5;
    private final SteveEntity partner;
    /**
     * Passing a Random in lets the rolls be seeded; the two rolls in start draw from it in order.
     */
    private final Random random;
    private boolean done;

    /**
     * 为指定的配对创建一个告白尝试。
     * {@code random} 为 null 时使用新的 Random。
     */
    public RomanticConfessionTask(SteveEntity partner, Random random) {
        this.partner = partner;
        this.random = random == null ? new Random() : random;
    }

    /**
     * 检查资格并按几率触发告白，成功则关系转为浪漫，失败则双方受到关系处罚。
     */
    @Override
    public void start(SteveEntity steve) {
        // done is set first, so the task ends after start whatever the outcome.
        done = true;
        if (!canAttempt(steve, partner)) {
            return;
        }
        // An eligible pair goes on to confess with chance 0.12 per start; otherwise nothing
        // changes and nothing is logged.
        if (random.nextDouble() >= TRIGGER_CHANCE) {
            return;
        }
        // The overall chance of becoming romantic is 0.12 * 0.65 = 0.078, or 0.12 * 0.85 = 0.102
        // when both values are at least 80.
        if (random.nextDouble() < successChance(steve, partner)) {
            steve.setRelationshipType(partner.m_20148_(), RelationshipType.ROMANTIC);
            partner.setRelationshipType(steve.m_20148_(), RelationshipType.ROMANTIC);
            steve.addActivityLog("romantic_confession_success", partner.getSteveName());
            partner.addActivityLog("romantic_confession_success", steve.getSteveName());
            return;
        }
        steve.addRelationship(partner.m_20148_(), partner.getSteveName(), FAILURE_RELATIONSHIP_PENALTY);
        partner.addRelationship(steve.m_20148_(), steve.getSteveName(), FAILURE_RELATIONSHIP_PENALTY);
        steve.addActivityLog("romantic_confession_failed", partner.getSteveName(), Math.abs(FAILURE_RELATIONSHIP_PENALTY));
        partner.addActivityLog("romantic_confession_failed", steve.getSteveName(), Math.abs(FAILURE_RELATIONSHIP_PENALTY));
    }

    /**
     * 立即完成——告白逻辑完全在 start() 中运行。
     */
    @Override
    public void tick(SteveEntity steve) {
    }

    @Override
    public boolean isDone() {
        return done;
    }

    /**
     * 当 {@code first} 和 {@code second} 都不为 null 且互为 ROMANTIC 关系时返回 {@code true}。
     */
    public static boolean isRomanticPair(SteveEntity first, SteveEntity second) {
        // If either argument is null, the result is false before any lookup is made.
        return first != null && second != null
                && first.getRelationshipType(second.m_20148_()) == RelationshipType.ROMANTIC
                && second.getRelationshipType(first.m_20148_()) == RelationshipType.ROMANTIC;
    }

    /**
     * 当双方互为浪漫关系，并且双向关系值都 &ge; 30 时返回 {@code true}。
     */
    public static boolean hasIntimateRomanticBehavior(SteveEntity first, SteveEntity second) {
        // The bar of 30 is below the confession minimum of 60, so a pair that formed at 60 or more
        // keeps this status while still ROMANTIC until a value drops under 30.
        return isRomanticPair(first, second)
                && first.getRelationshipValue(second.m_20148_()) >= 30
                && second.getRelationshipValue(first.m_20148_()) >= 30;
    }

    /**
     * 返回 {@code true} 当双方是不同的实体、双向关系值都 &ge; 60、
     * 双方的关系类型都是自动管理的，并且双方都单身。
     */
    private static boolean canAttempt(SteveEntity first, SteveEntity second) {
        // Both directions are checked, so a high value on one side alone is not enough.
        return first != null
                && second != null
                && first != second
                && first.getRelationshipValue(second.m_20148_()) >= MIN_RELATIONSHIP
                && second.getRelationshipValue(first.m_20148_()) >= MIN_RELATIONSHIP
                && first.getRelationshipType(second.m_20148_()).isAutoManaged()
                && second.getRelationshipType(first.m_20148_()).isAutoManaged()
                && isSingle(first)
                && isSingle(second);
    }

    /**
     * 返回 {@code true} 当实体既没有浪漫关系也没有婚姻关系。
     */
    private static boolean isSingle(SteveEntity steve) {
        // A ROMANTIC or SPOUSE relationship with anyone counts, not just one with the partner.
        return !steve.hasRelationshipType(RelationshipType.ROMANTIC)
                && !steve.hasRelationshipType(RelationshipType.SPOUSE);
    }

    /**
     * 计算成功率：基础机会 (0.65)，双方关系好感度&ge;80时加 0.2，最高为 0.95。
     */
    private static double successChance(SteveEntity first, SteveEntity second) {
        double chance = BASE_SUCCESS_CHANCE;
        if (first.getRelationshipValue(second.m_20148_()) >= 80 && second.getRelationshipValue(first.m_20148_()) >= 80) {
            chance += ENTHUSIASTIC_SUCCESS_BONUS;
        }
        // The cap does not bind with the current constants, since the largest chance is 0.65 + 0.2
        // = 0.85.
        return Math.min(0.95, chance);
    }
}
