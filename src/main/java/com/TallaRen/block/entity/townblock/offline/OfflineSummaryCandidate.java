/*
 * Summary line with sort priority, score, dedup key and text.
 */
package com.TallaRen.block.entity.townblock.offline;

import net.minecraft.network.chat.Component;

public record OfflineSummaryCandidate(int priority, int score, String key, Component text) {
}
