/*
 * Sorts an integer relationship score into seven tiers, each with a rank, an id, trade and chat
 * permissions, a gift chance multiplier and a social willingness bonus.
 */
package com.TallaRen.entity.ai.social;

public enum RelationshipTier {
    /**
     * The inclusive bounds adjoin with no gap or overlap from Integer.MIN_VALUE to
     * Integer.MAX_VALUE, so every score fits exactly one tier; only REJECTED forbids trade, and
     * only COLD and REJECTED forbid chat.
     */
    ENTHUSIASTIC(7, "enthusiastic", 80, Integer.MAX_VALUE, true, true, 2.00, 0.35),
    CLOSE(6, "close", 60, 79, true, true, 1.35, 0.22),
    KIND(5, "kind", 30, 59, true, true, 1.00, 0.10),
    CALM(4, "calm", 10, 29, true, true, 0.75, 0.00),
    UNFAMILIAR(3, "unfamiliar", -9, 9, true, true, 0.45, 0.00),
    COLD(2, "cold", -29, -10, true, false, 0.18, -0.20),
    REJECTED(1, "rejected", Integer.MIN_VALUE, -30, false, false, 0.00, -0.35);

    private final int level;
    private final String id;
    private final int minInclusive;
    private final int maxInclusive;
    private final boolean allowsTrade;
    private final boolean allowsChat;
    private final double giftChanceMultiplier;
    private final double socialWillingnessBonus;

    RelationshipTier(int level, String id, int minInclusive, int maxInclusive, boolean allowsTrade, boolean allowsChat, double giftChanceMultiplier, double socialWillingnessBonus) {
        this.level = level;
        this.id = id;
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
        this.allowsTrade = allowsTrade;
        this.allowsChat = allowsChat;
        this.giftChanceMultiplier = giftChanceMultiplier;
        this.socialWillingnessBonus = socialWillingnessBonus;
    }

    public int level() { return level; }
    public String id() { return id; }
    public boolean allowsTrade() { return allowsTrade; }
    public boolean allowsChat() { return allowsChat; }
    public double giftChanceMultiplier() { return giftChanceMultiplier; }
    public double socialWillingnessBonus() { return socialWillingnessBonus; }

    /**
     * Scans the tiers in declaration order and returns the first whose range holds the value: 45
     * fails ENTHUSIASTIC and CLOSE and matches KIND (30 to 59), while -10 lands in COLD.
     */
    public static RelationshipTier fromValue(int value) {
        for (RelationshipTier tier : values()) {
            if (value >= tier.minInclusive && value <= tier.maxInclusive) return tier;
        }
        return UNFAMILIAR;
    }
}
