/*
 * Classifies the level's time, taken modulo 24000, into windows for scheduling: work 800–12000,
 * wake 800–1200, evening preparation 14000–18000, finding a bed 18000–19000, sleep 19000 through
 * 1000, night from 18000, and early morning below 800. getCurrentDay uses game time instead.
 */
package com.TallaRen.utils;

import net.minecraft.world.level.Level;

public class TimeUtils {

    public static boolean isWorkTime(Level level) {
        long currentTime = level.m_46468_() % 24000;
        return currentTime >= 800 && currentTime < 12000;
    }

    public static boolean isSleepTime(Level level) {
        long currentTime = level.m_46468_() % 24000;
        // The window wraps past 24000, so both 23500 and 500 count as sleep; below 1000 it
        // overlaps early morning and wake time.
        return currentTime >= 19000 || currentTime < 1000;
    }

    public static boolean isNightTime(Level level) {
        long currentTime = level.m_46468_() % 24000;
        return currentTime >= 18000;
    }

    public static boolean isEarlyMorning(Level level) {
        long currentTime = level.m_46468_() % 24000;
        return currentTime < 800;
    }

    public static boolean isWakeUpTime(Level level) {
        long currentTime = level.m_46468_() % 24000;
        return currentTime >= 800 && currentTime < 1200;
    }

    public static boolean isFindBedTime(Level level) {
        long currentTime = level.m_46468_() % 24000;
        return currentTime >= 18000 && currentTime < 19000;
    }

    public static boolean isEveningPrepareTime(Level level) {
        long currentTime = level.m_46468_() % 24000;
        return currentTime >= 14000 && currentTime < 18000;
    }

    public static long getCurrentDay(Level level) {
        // Whole days from 0, e.g. game time 50000 gives day 2.
        return level.m_46467_() / 24000;
    }
}
