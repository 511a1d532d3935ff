/*
 * Quantity, money and unfinished count for a tally; NONE is all zeros.
 */
package com.TallaRen.block.entity.townblock.offline;

public record TradeSummary(int quantity, int money, int unfinished) {
    public static final TradeSummary NONE = new TradeSummary(0, 0, 0);
}
