/*
 * Applies relationship gains between pairs of Steves for an offline period. Pairs are visited in
 * list order with i before j, and at most six pairs with a nonzero change are updated. Both sides
 * get the same delta. Each change goes to the summary tracker with old and new values, and both
 * Steves log it.
 */
package com.TallaRen.block.entity.townblock.offline;

import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

public final class OfflineSocialService {
    private OfflineSocialService() {
    }

    public static void summarizeOfflineSocial(List<SteveEntity> steves, int simulatedDays, OfflineSummaryTracker summaryTracker) {
        // Fewer than two Steves or no simulated days leaves nothing to pair.
        if (steves.size() < 2 || simulatedDays <= 0) {
            return;
        }

        int pairs = 0;
        // The pair cap is checked in both loops, so iteration stops as soon as six pairs have
        // changed.
        for (int i = 0; i < steves.size() && pairs < 6; i++) {
            SteveEntity first = steves.get(i);
            for (int j = i + 1; j < steves.size() && pairs < 6; j++) {
                SteveEntity second = steves.get(j);
                int delta = offlineSocialDelta(first, second, simulatedDays);
                if (delta == 0) {
                    continue;
                }

                int firstOld = first.getRelationshipValue(second.m_20148_());
                int secondOld = second.getRelationshipValue(first.m_20148_());

                first.addRelationship(second.m_20148_(), second.getSteveName(), delta);
                second.addRelationship(first.m_20148_(), first.getSteveName(), delta);

                summaryTracker.recordRelationshipChange(first, second.getSteveName(), firstOld, first.getRelationshipValue(second.m_20148_()));
                summaryTracker.recordRelationshipChange(second, first.getSteveName(), secondOld, second.getRelationshipValue(first.m_20148_()));

                first.addActivityLog("offline_social_summary", second.getSteveName(), delta);
                second.addActivityLog("offline_social_summary", first.getSteveName(), delta);
                pairs++;
            }
        }
    }

    /**
     * Both need a profession other than NONE and relationship values above -20 each way. The same
     * profession gives half the days rounded and clamped to 1..10 (7 days gives 4). Different
     * professions need at least 5 days and give a fifth, clamped to 1..6 (5 days gives 1).
     */
    private static int offlineSocialDelta(SteveEntity first, SteveEntity second, int simulatedDays) {
        Profession firstProfession = Profession.fromString(first.getProfession());
        Profession secondProfession = Profession.fromString(second.getProfession());
        boolean canSocialize = firstProfession != Profession.NONE
                && secondProfession != Profession.NONE
                && first.getRelationshipValue(second.m_20148_()) > -20
                && second.getRelationshipValue(first.m_20148_()) > -20;
        if (!canSocialize) {
            return 0;
        }
        if (firstProfession == secondProfession) {
            return Math.max(1, Math.min(10, Math.round(simulatedDays * 0.5F)));
        }
        if (simulatedDays < 5) {
            return 0;
        }
        return Math.max(1, Math.min(6, Math.round(simulatedDays * 0.2F)));
    }
}
