/*
 * Pairs a block position with a label naming the spot's kind.
 */
package com.TallaRen.block.entity.townblock.offline;

import net.minecraft.core.BlockPos;

public record AnchorChoice(BlockPos pos, String label) {
}
