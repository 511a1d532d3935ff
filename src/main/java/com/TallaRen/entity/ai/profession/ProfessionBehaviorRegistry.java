/*
 * Looks up the shared behaviour object for a profession, from either the enum or a name string;
 * one instance per profession is built when the class loads and returned on every lookup.
 */
package com.TallaRen.entity.ai.profession;

import java.util.HashMap;
import java.util.Map;

public class ProfessionBehaviorRegistry {
    private static final Map<Profession, ProfessionBehavior> MAP = new HashMap<>();
    static {
        MAP.put(Profession.FARMER, new com.TallaRen.entity.ai.behavior.FarmerBehavior());
        MAP.put(Profession.MERCHANT, new com.TallaRen.entity.ai.behavior.MerchantBehavior());
        MAP.put(Profession.WORKER, new com.TallaRen.entity.ai.behavior.WorkshopBehavior());
        MAP.put(Profession.RESOURCE_WORKER, new com.TallaRen.entity.ai.behavior.ResourceWorkerBehavior());
        MAP.put(Profession.OFFICIAL, new com.TallaRen.entity.ai.behavior.DefaultBehavior());
        MAP.put(Profession.GUARD, new com.TallaRen.entity.ai.behavior.GuardBehavior());
        MAP.put(Profession.NONE, new com.TallaRen.entity.ai.behavior.DefaultBehavior());
    }

    public static ProfessionBehavior get(Profession profession) {
        // The default argument is built on every call, even when the key is found; with all seven
        // constants registered, it is returned only for a null profession.
        return MAP.getOrDefault(profession, new com.TallaRen.entity.ai.behavior.DefaultBehavior());
    }

    public static ProfessionBehavior get(String professionName) {
        Profession p = Profession.fromString(professionName);
        // fromString never returns null and maps unknown names to NONE, so this fallback is not
        // reached.
        return MAP.getOrDefault(p, new com.TallaRen.entity.ai.behavior.DefaultBehavior());
    }
}
