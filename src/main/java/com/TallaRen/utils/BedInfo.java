/*
 * Describes a bed by both of its block positions and its facing. It is built from a live block
 * state or from NBT, and it gives the position and yaw a sleeper is placed at. fromLevel returns
 * null for null input or a non-bed block, otherwise it defers to fromState. save and load use the
 * same seven keys.
 */
package com.TallaRen.utils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

public record BedInfo(BlockPos headPos, BlockPos footPos, Direction facing) {
    public static BedInfo fromLevel(Level level, BlockPos pos) {
        if (level == null || pos == null) return null;
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof BedBlock)) return null;
        return fromState(pos, state);
    }

    public static BedInfo fromState(BlockPos pos, BlockState state) {
        if (pos == null || state == null || !(state.m_60734_() instanceof BedBlock)) return null;
        Direction facing = state.m_61143_(BedBlock.f_54117_);
        BedPart part = state.m_61143_(BedBlock.f_49440_);
        // Exactly one of these two lines keeps pos. For a HEAD part the head is pos and the foot
        // is pos.m_121945_(facing.m_122424_()). For a FOOT part the foot is pos and the head is
        // pos.m_121945_(facing).
        BlockPos head = part == BedPart.HEAD ? pos : pos.m_121945_(facing);
        BlockPos foot = part == BedPart.FOOT ? pos : pos.m_121945_(facing.m_122424_());
        return new BedInfo(head, foot, facing);
    }

    public static BedInfo load(CompoundTag tag) {
        // Only HeadX and FootX are checked for presence; the other coordinates are read without a
        // check.
        if (tag == null || !tag.m_128441_("HeadX") || !tag.m_128441_("FootX")) return null;
        Direction facing = Direction.m_122402_(tag.m_128461_("Facing"));
        // When the stored Facing yields no Direction, SOUTH is used instead of failing the load.
        if (facing == null) facing = Direction.SOUTH;
        return new BedInfo(
                new BlockPos(tag.m_128451_("HeadX"), tag.m_128451_("HeadY"), tag.m_128451_("HeadZ")),
                new BlockPos(tag.m_128451_("FootX"), tag.m_128451_("FootY"), tag.m_128451_("FootZ")),
                facing);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("HeadX", headPos.m_123341_());
        tag.m_128405_("HeadY", headPos.m_123342_());
        tag.m_128405_("HeadZ", headPos.m_123343_());
        tag.m_128405_("FootX", footPos.m_123341_());
        tag.m_128405_("FootY", footPos.m_123342_());
        tag.m_128405_("FootZ", footPos.m_123343_());
        tag.m_128359_("Facing", facing.m_7912_());
        return tag;
    }

    public double sleepX() {
        return headPos.m_123341_() + 0.5d;
    }

    public double sleepY() {
        // Offsets above the head block's base, e.g. a head at y 64 gives 64.5625; X and Z add 0.5,
        // so a head at x 10 gives 10.5.
        return headPos.m_123342_() + 0.5625d;
    }

    public double sleepZ() {
        return headPos.m_123343_() + 0.5d;
    }

    public float yaw() {
        return facing.m_122435_();
    }
}
