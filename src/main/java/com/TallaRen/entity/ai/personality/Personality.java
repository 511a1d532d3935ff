/*
 * Holds five trait scores, each clamped to 0..100, plus a template id. Four preset templates are
 * built through the same constructor. random() picks one preset and jitters each of its traits,
 * and fromString maps names to presets. When no id is given, the constructor derives one from
 * sociability and generosity, using the same 35/65 cut-offs as the leaning predicates.
 */
package com.TallaRen.entity.ai.personality;

import java.util.Locale;
import java.util.Random;

public record Personality(
        float sociability,
        float generosity,
        float intelligence,
        float diligence,
        float riskTolerance,
        String templateId
) {
    /**
     * One shared generator, used both to pick a preset in random() and for every jitter draw.
     */
    private static final Random RANDOM = new Random();

    /**
     * Presets go through the canonical constructor too, so their values are clamped like any other
     * instance.
     */
    public static final Personality SOCIAL = template("social", 80, 50, 50, 60, 50);
    public static final Personality LONER = template("loner", 20, 50, 50, 50, 40);
    public static final Personality FRUGAL = template("frugal", 50, 10, 60, 70, 20);
    public static final Personality SPENDTHRIFT = template("spendthrift", 60, 90, 40, 40, 80);

    public Personality {
        sociability = clamp(sociability);
        generosity = clamp(generosity);
        intelligence = clamp(intelligence);
        diligence = clamp(diligence);
        riskTolerance = clamp(riskTolerance);
        // Runs after the reassignments above, so the id is derived from the clamped values; for
        // example, a blank id with sociability 20 gives "loner".
        templateId = templateId == null || templateId.isBlank() ? dominantTemplateId(sociability, generosity) : templateId;
    }

    public static Personality random() {
        Personality[] templates = {SOCIAL, LONER, FRUGAL, SPENDTHRIFT};
        // The picked preset's id is kept even though jitter can move traits past a cut-off. For
        // example, SOCIAL's sociability 80 jittered by 30 lands anywhere in 50..100, so
        // isSocialLeaning() can be false.
        Personality base = templates[RANDOM.nextInt(templates.length)];
        return new Personality(
                jitter(base.sociability(), 30),
                jitter(base.generosity(), 35),
                jitter(base.intelligence(), 35),
                jitter(base.diligence(), 35),
                jitter(base.riskTolerance(), 35),
                base.id()
        );
    }

    public static Personality fromString(String value) {
        // Null, blank and unrecognised names all give SOCIAL.
        if (value == null || value.isBlank()) return SOCIAL;
        // Trimming and lower-casing with the root locale make input such as "  LONER " match.
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "loner", "solitary", "孤僻" -> LONER;
            case "frugal", "节俭" -> FRUGAL;
            case "spendthrift", "spender", "挥霍" -> SPENDTHRIFT;
            case "social", "合群" -> SOCIAL;
            default -> SOCIAL;
        };
    }

    public static Personality fromValues(float sociability, float generosity, float intelligence, float diligence, float riskTolerance) {
        // Passing a non-blank id means dominantTemplateId is never consulted for custom values.
        return new Personality(sociability, generosity, intelligence, diligence, riskTolerance, "custom");
    }

    public String id() {
        return templateId;
    }

    /**
     * Scores strictly between 35 and 65 lean neither way on that trait.
     */
    public boolean isSocialLeaning() { return sociability >= 65.0f; }
    public boolean isLonerLeaning() { return sociability <= 35.0f; }
    public boolean isFrugalLeaning() { return generosity <= 35.0f; }
    public boolean isSpendthriftLeaning() { return generosity >= 65.0f; }

    private static Personality template(String id, float sociability, float generosity, float intelligence, float diligence, float riskTolerance) {
        return new Personality(sociability, generosity, intelligence, diligence, riskTolerance, id);
    }

    private static float clamp(float value) {
        return Math.max(0.0f, Math.min(100.0f, value));
    }

    // Shifts the value by a random amount in [-range, range], kept within 0..100.
    private static float jitter(float base, float range) {
        // nextFloat is in [0,1), so the offset is in [-range, range); base 90 with range 35 can
        // reach 125, which clamp cuts to 100.
        return clamp(base + ((RANDOM.nextFloat() * 2.0f) - 1.0f) * range);
    }

    // Derives a template id from the leaning traits when none was given.
    private static String dominantTemplateId(float sociability, float generosity) {
        // The checks run in order, so sociability 20 with generosity 90 still yields "loner".
        if (sociability <= 35.0f) return "loner";
        if (generosity <= 35.0f) return "frugal";
        if (generosity >= 65.0f) return "spendthrift";
        return "social";
    }
}
