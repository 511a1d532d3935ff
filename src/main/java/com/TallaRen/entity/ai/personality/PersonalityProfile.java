/*
 * Turns a Personality into clamped multipliers and scaled integers for trade frequency, supply
 * targets, hoarding, panic buying, price acceptance, search range and friend count. A null entity
 * or personality falls back to SOCIAL. The scale* methods multiply a caller's base value by one of
 * these multipliers, then round with a floor of 0, 1 or 8. Several formulas centre a trait at 50
 * so that a neutral trait adds nothing.
 */
package com.TallaRen.entity.ai.personality;

import com.TallaRen.entity.custom.SteveEntity;

public record PersonalityProfile(Personality personality) {
    /**
     * Base friend count that friendCapacityMultiplier scales.
     */
    private static final int BASE_FRIEND_CAPACITY = 8;

    public static PersonalityProfile of(SteveEntity steve) {
        // A null entity falls back to the SOCIAL preset.
        return new PersonalityProfile(steve != null ? steve.getPersonalityType() : Personality.SOCIAL);
    }

    public static PersonalityProfile of(Personality personality) {
        return new PersonalityProfile(personality != null ? personality : Personality.SOCIAL);
    }

    public double tradeFrequencyMultiplier() {
        // Diligence lowers trade frequency here; for SOCIAL (80,50,50,60,50) the result is 1 +
        // 0.12 - 0.029 + 0 ≈ 1.091.
        double socialBonus = (personality.sociability() - 50.0) / 250.0;
        double diligencePenalty = (personality.diligence() - 50.0) / 350.0;
        double generosityBonus = (personality.generosity() - 50.0) / 500.0;
        return clamp(0.6, 1.4, 1.0 + socialBonus - diligencePenalty + generosityBonus);
    }

    public double workTradeMultiplier() {
        // For FRUGAL (50,10,60,70,20) the result is 1 + 0.111 + 0.029 + 0 ≈ 1.14.
        double diligenceBonus = (personality.diligence() - 50.0) / 180.0;
        double intelligenceBonus = (personality.intelligence() - 50.0) / 350.0;
        double socialBonus = (personality.sociability() - 50.0) / 500.0;
        return clamp(0.6, 1.6, 1.0 + diligenceBonus + intelligenceBonus + socialBonus);
    }

    public double supplyTargetMultiplier() {
        // Uses raw, uncentred traits, so all-50 traits give 0.85 + 0.2 + 0.083 - 0.1 ≈ 1.033
        // rather than 1.0.
        double diligenceBonus = personality.diligence() / 250.0;
        double riskPenalty = personality.riskTolerance() / 500.0;
        double intelligenceBonus = personality.intelligence() / 600.0;
        return clamp(0.8, 1.6, 0.85 + diligenceBonus + intelligenceBonus - riskPenalty);
    }

    public double hoardingTendencyMultiplier() {
        // For SPENDTHRIFT (60,90,40,40,80) the result is 0.45 + 0.07 + 0.32 + 0.12 = 0.96.
        double frugal = (100.0 - personality.generosity()) * 0.007;
        double risk = personality.riskTolerance() * 0.004;
        double intelligence = personality.intelligence() * 0.003;
        return clamp(0.5, 1.8, 0.45 + frugal + risk + intelligence);
    }

    public int panicRisingDays(int baseDays) {
        double frugal = (100.0 - personality.generosity()) / 100.0;
        double risk = personality.riskTolerance() / 100.0;
        double intelligence = personality.intelligence() / 100.0;
        // The reduction lies in 0..2; for FRUGAL it is round(0.9 + 0.1 + 0.3) = 1, so a base of 5
        // days becomes 4. The result never drops below 1.
        int reduction = (int) Math.round(frugal * 1.0 + risk * 0.5 + intelligence * 0.5);
        return Math.max(1, baseDays - reduction);
    }

    public int panicDemandThreshold(int baseDemand) {
        double frugal = (100.0 - personality.generosity()) / 100.0;
        double generous = personality.generosity() / 100.0;
        double sociable = personality.sociability() / 100.0;
        // generous minus frugal equals 2g-1, so the sum lies in [-1.5, 1] and rounds to -1..1.
        // FRUGAL gets round(-1.05) = -1 and SOCIAL gets round(-0.4) = 0.
        int adjustment = (int) Math.round(generous * 1.0 - frugal * 1.0 - sociable * 0.5);
        return Math.max(0, baseDemand + adjustment);
    }

    public double panicMaxAverageMultiplier(double baseMultiplier) {
        double frugal = (100.0 - personality.generosity()) / 100.0;
        double risk = personality.riskTolerance() / 100.0;
        double intelligence = personality.intelligence() / 100.0;
        // The adjustment stays small; for SPENDTHRIFT it is 0.005 + 0.04 - 0.012 = 0.033, added to
        // the caller's multiplier before clamping.
        double adjustment = frugal * 0.05 + risk * 0.05 - intelligence * 0.03;
        return clamp(0.75, 2.0, baseMultiplier + adjustment);
    }

    public double panicQuantityMultiplier() {
        double frugal = (100.0 - personality.generosity()) / 100.0;
        double risk = personality.riskTolerance() / 100.0;
        double intelligence = personality.intelligence() / 100.0;
        double sociability = personality.sociability() / 100.0;
        // For FRUGAL the result is 0.55 + 0.495 + 0.05 + 0.12 + 0.05 = 1.265.
        return clamp(0.6, 1.7, 0.55 + frugal * 0.55 + risk * 0.25 + intelligence * 0.2 + sociability * 0.1);
    }

    public double buyPriceSensitivityMultiplier() {
        // Generosity and risk raise how much over average is tolerated, while intelligence lowers
        // it. SPENDTHRIFT gives 0.85 + 0.36 + 0.16 - 0.04 = 1.33 and FRUGAL gives 0.87.
        double generosity = personality.generosity() * 0.004;
        double risk = personality.riskTolerance() * 0.002;
        double intelligenceCaution = personality.intelligence() * 0.001;
        return clamp(0.7, 1.45, 0.85 + generosity + risk - intelligenceCaution);
    }

    public double merchantSearchRangeMultiplier() {
        // For SOCIAL the result is 0.9 + 0.294 + 0.1 ≈ 1.294.
        double intelligenceBonus = personality.intelligence() / 170.0;
        double socialBonus = (personality.sociability() - 50.0) / 300.0;
        return clamp(0.7, 1.6, 0.9 + intelligenceBonus + socialBonus);
    }

    public double friendCapacityMultiplier() {
        // Sociability 100 would give about 1.726 and is clamped to 1.7; SOCIAL's 80 gives about
        // 1.491.
        return clamp(0.5, 1.7, 0.55 + personality.sociability() / 85.0);
    }

    public double arbitrageProfitMultiplier() {
        double intelligenceDiscount = personality.intelligence() / 220.0;
        double riskDiscount = personality.riskTolerance() / 180.0;
        double frugalPremium = (100.0 - personality.generosity()) / 180.0;
        // Frugality raises the required profit, while intelligence and risk lower it; FRUGAL gives
        // 1 + 0.5 - 0.273 - 0.111 ≈ 1.116.
        return clamp(0.5, 2.5, 1.0 + frugalPremium - intelligenceDiscount - riskDiscount);
    }

    public double offlineTradeRatioMultiplier() {
        double generosity = (personality.generosity() - 50.0) / 250.0;
        double diligence = (personality.diligence() - 50.0) / 500.0;
        return clamp(0.75, 1.25, 1.0 + generosity + diligence);
    }

    public int scaleTrips(int baseTrips) {
        // A base of 0 stays 0; rounding can also turn small bases into 0 when the multiplier is
        // below 1.
        return Math.max(0, (int) Math.round(baseTrips * tradeFrequencyMultiplier()));
    }

    public int scaleWorkTrips(int baseTrips) {
        return Math.max(0, (int) Math.round(baseTrips * workTradeMultiplier()));
    }

    public int scaleTradeTrigger(int baseTrigger) {
        // Divides instead of multiplying, so more frequent traders trigger sooner. SPENDTHRIFT's
        // multiplier is about 1.149, so a base of 10 gives ceil(8.71) = 9.
        return Math.max(1, (int) Math.ceil(baseTrigger / tradeFrequencyMultiplier()));
    }

    public int scaleRestockTarget(int baseTarget) {
        // Same scaling as scaleSupplyTarget.
        return scaleSupplyTarget(baseTarget);
    }

    public int scaleSupplyTarget(int baseTarget) {
        // Rounds up and never returns less than 1.
        return Math.max(1, (int) Math.ceil(baseTarget * supplyTargetMultiplier()));
    }

    public int scaleRange(int baseRange) {
        // The result is never below 8, whatever the base.
        return Math.max(8, (int) Math.round(baseRange * merchantSearchRangeMultiplier()));
    }

    public int friendCapacity() {
        // SOCIAL gives round(8 × 1.491) = 12.
        return Math.max(1, (int) Math.round(BASE_FRIEND_CAPACITY * friendCapacityMultiplier()));
    }

    public boolean acceptsRoutineBuyPrice(double currentPrice, double averagePrice) {
        // A non-positive current price is always rejected. A non-positive average counts as
        // unknown and accepts any positive price.
        if (currentPrice <= 0.0) return false;
        if (averagePrice <= 0.0) return true;
        return currentPrice <= averagePrice * routineBuyAverageLimit();
    }

    private double routineBuyAverageLimit() {
        // Never below 1.0, so a price at the average always passes. SPENDTHRIFT's limit is 1.15 ×
        // 1.33 ≈ 1.53, so an average of 10 accepts prices up to about 15.3.
        return Math.max(1.0, 1.15 * buyPriceSensitivityMultiplier());
    }

    public double buyAverageThreshold(double baseMultiplier) {
        return baseMultiplier * buyPriceSensitivityMultiplier();
    }

    public double sellAverageThreshold(double baseMultiplier) {
        // The same sensitivity moves this threshold the opposite way from buyAverageThreshold.
        // Sensitivity is clamped to at least 0.7, so the divisor is never zero.
        return baseMultiplier / buyPriceSensitivityMultiplier();
    }

    /**
     * Argument order is min, max, then value.
     */
    private static double clamp(double min, double max, double value) {
        return Math.max(min, Math.min(max, value));
    }
}
