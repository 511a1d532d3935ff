/*
 * Converts between a money amount and currency items kept in a Steve's home containers, using the
 * currency rules of the town linked to that home, or a single fallback rule built from
 * Items.f_42616_ when no town or rules are found. Taking money first builds a plan and only then
 * removes items through ContainerUtils. The plan is greedy from the highest money per item down,
 * then checks whether one extra item of any kind lands closer to the target. Storing money walks
 * the rules in the same value order. Rule lookup goes from the Steve's home position to its
 * Homeblock entity, then to that home's Townblock entity.
 */
package com.TallaRen.utils;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class CurrencyExchange {
    private CurrencyExchange() {}

    /**
     * Returns the money actually gained, which can exceed maxMoney by part of one item and can
     * fall short when fewer items are removed than planned. Example: rules worth 9 and 1, home
     * holds one 9-value item and no 1-value items, maxMoney 5. The greedy pass takes nothing
     * because 5 / 9 = 0, but the one-extra candidate (9, distance 4) beats the empty plan (0,
     * distance 5), so 9 is gained.
     */
    public static int takeMoneyFromHome(SteveEntity steve, int maxMoney) {
        if (steve == null || maxMoney <= 0) return 0;

        CurrencyPlan plan = planTakeMoneyFromHome(steve, maxMoney);
        if (plan.entries().isEmpty()) {
            return 0;
        }

        int gainedMoney = 0;
        for (CurrencyPlanEntry entry : plan.entries()) {
            // Gain is counted from the number of items ContainerUtils reports as removed, not from
            // the planned count.
            int takenItems = ContainerUtils.removeItemsFromHome(steve, entry.stack(), entry.count());
            gainedMoney += takenItems * entry.moneyPerItem();
        }
        return gainedMoney;
    }

    /**
     * Example: target 25, a 10-value item with 3 in stock and a 1-value item with 2 in stock.
     * Greedy takes 2 × 10, leaving 5, then min(2, 5) = 2 of the 1-value item, for 22. Adding a
     * third 10-value item gives 32 (distance 7), which loses to 22 (distance 3). The 1-value item
     * is skipped because all of its stock is planned.
     */
    private static CurrencyPlan planTakeMoneyFromHome(SteveEntity steve, int targetMoney) {
        List<CurrencyAvailability> availableRules = new ArrayList<>();
        for (TownblockEntity.CurrencyRule rule : rulesForTaking(steve)) {
            ItemStack stack = ItemStackKey.stackFromKey(rule.itemKey());
            int available = ContainerUtils.getItemCountInHome(steve, stack);
            // Rules whose stack is m_41619_ or that have no stock in the home are dropped. The
            // rate is clamped to at least 1 so the divisions below never divide by zero.
            if (!stack.m_41619_() && available > 0) {
                availableRules.add(new CurrencyAvailability(stack, Math.max(1, rule.moneyPerItem()), available));
            }
        }

        if (availableRules.isEmpty()) {
            return new CurrencyPlan(List.of(), 0);
        }

        List<CurrencyPlanEntry> entries = new ArrayList<>();
        int plannedMoney = 0;
        int remainingMoney = targetMoney;
        for (CurrencyAvailability availability : availableRules) {
            // Integer division rounds down, so the greedy pass never plans more than the target;
            // stock also caps the count.
            int count = Math.min(availability.availableCount(), remainingMoney / availability.moneyPerItem());
            if (count <= 0) {
                continue;
            }
            entries.add(new CurrencyPlanEntry(availability.stack(), availability.moneyPerItem(), count));
            plannedMoney += count * availability.moneyPerItem();
            remainingMoney -= count * availability.moneyPerItem();
            if (remainingMoney <= 0) {
                break;
            }
        }

        CurrencyPlan bestPlan = new CurrencyPlan(entries, plannedMoney);

        // 贪心分配后，再尝试多取一个物品，看是否更接近目标金额
        for (int i = 0; i < availableRules.size(); i++) {
            CurrencyAvailability availability = availableRules.get(i);
            // Each candidate adds one item to the greedy entries, not to the best plan so far, so
            // the result is at most one item over the greedy plan. Kinds whose whole stock is
            // already planned are skipped.
            int alreadyPlanned = countPlanned(entries, availability.stack());
            if (alreadyPlanned >= availability.availableCount()) {
                continue;
            }

            List<CurrencyPlanEntry> candidateEntries = copyEntriesWithOneMore(entries, availability);
            CurrencyPlan candidate = new CurrencyPlan(candidateEntries, plannedMoney + availability.moneyPerItem());
            if (isBetterTakePlan(candidate, bestPlan, targetMoney)) {
                bestPlan = candidate;
            }
        }

        return bestPlan;
    }

    /**
     * Returns the money value actually stored. A remainder smaller than every rate is left
     * unstored. Example: 25 with rates 10 and 3 stores 2 × 10, then 1 × 3, returning 23. If
     * storeItemsToHome stores fewer items, the larger remainder carries on to the next rules.
     */
    public static int storeMoneyToHome(SteveEntity steve, int money) {
        if (steve == null || money <= 0) return 0;

        int storedMoney = 0;
        int remainingMoney = money;
        for (TownblockEntity.CurrencyRule rule : rulesForStorage(steve)) {
            int rate = Math.max(1, rule.moneyPerItem());
            int desiredItems = remainingMoney / rate;
            if (desiredItems <= 0) {
                continue;
            }

            ItemStack stack = ItemStackKey.stackFromKey(rule.itemKey());
            int storedItems = ContainerUtils.storeItemsToHome(steve, stack, desiredItems);
            int convertedMoney = storedItems * rate;
            storedMoney += convertedMoney;
            remainingMoney -= convertedMoney;
        }

        return storedMoney;
    }

    /**
     * Returns a count of items, not money. Only as many items as storeItemsToHome reports stored
     * are removed from the inventory, so items that did not fit stay carried.
     */
    public static int storeCarriedCurrencyToHome(SteveEntity steve) {
        if (steve == null || steve.m_9236_() == null) return 0;

        int stored = 0;
        for (TownblockEntity.CurrencyRule rule : rulesFor(steve)) {
            ItemStack stack = ItemStackKey.stackFromKey(rule.itemKey());
            if (stack.m_41619_()) continue;

            int carried = InventoryUtils.getCount(steve, stack);
            if (carried <= 0) continue;

            int storedItems = ContainerUtils.storeItemsToHome(steve, stack, carried);
            if (storedItems > 0) {
                InventoryUtils.removeExact(steve, stack, storedItems);
                stored += storedItems;
            }
        }
        return stored;
    }

    /**
     * Compares against every rule's stack with m_150942_; with no town rules, only the fallback
     * item counts.
     */
    public static boolean isCurrencyItem(SteveEntity steve, ItemStack stack) {
        if (steve == null || stack == null || stack.m_41619_()) return false;

        for (TownblockEntity.CurrencyRule rule : rulesFor(steve)) {
            ItemStack ruleStack = ItemStackKey.stackFromKey(rule.itemKey());
            if (!ruleStack.m_41619_() && ItemStack.m_150942_(ruleStack, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first match. Each slot check resolves the town and its rules again through
     * isCurrencyItem.
     */
    public static boolean hasCarriedCurrency(SteveEntity steve) {
        if (steve == null) return false;
        for (ItemStack stack : steve.getInventory()) {
            if (isCurrencyItem(steve, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the town's sorted rules when the town exists and has rules; otherwise returns a
     * one-element unmodifiable list holding the fallback rule.
     */
    private static List<TownblockEntity.CurrencyRule> rulesFor(SteveEntity steve) {
        TownblockEntity town = findTown(steve);
        if (town != null && town.hasCurrencyRules()) {
            return town.getCurrencyRulesSorted();
        }
        return List.of(new TownblockEntity.CurrencyRule(
                ItemStackKey.keyOf(new ItemStack(Items.f_42616_)), 1, 0));
    }

    /**
     * Copies into an ArrayList before sorting, because the fallback list from rulesFor is
     * unmodifiable. The order is moneyPerItem descending, then priority ascending, then itemKey.
     */
    private static List<TownblockEntity.CurrencyRule> rulesForStorage(SteveEntity steve) {
        List<TownblockEntity.CurrencyRule> rules = new ArrayList<>(rulesFor(steve));
        rules.sort(Comparator
                .comparingInt(TownblockEntity.CurrencyRule::moneyPerItem).reversed()
                .thenComparingInt(TownblockEntity.CurrencyRule::priority)
                .thenComparing(TownblockEntity.CurrencyRule::itemKey));
        return rules;
    }

    /**
     * Same copy and ordering as rulesForStorage: highest value per item first, then priority, then
     * itemKey.
     */
    private static List<TownblockEntity.CurrencyRule> rulesForTaking(SteveEntity steve) {
        List<TownblockEntity.CurrencyRule> rules = new ArrayList<>(rulesFor(steve));
        rules.sort(Comparator
                .comparingInt(TownblockEntity.CurrencyRule::moneyPerItem).reversed()
                .thenComparingInt(TownblockEntity.CurrencyRule::priority)
                .thenComparing(TownblockEntity.CurrencyRule::itemKey));
        return rules;
    }

    /**
     * Sums counts over every entry whose stack matches by m_150942_, so split entries for one item
     * kind add together.
     */
    private static int countPlanned(List<CurrencyPlanEntry> entries, ItemStack stack) {
        int count = 0;
        for (CurrencyPlanEntry entry : entries) {
            if (ItemStack.m_150942_(entry.stack(), stack)) {
                count += entry.count();
            }
        }
        return count;
    }

    /**
     * Builds a new list and leaves the input list unchanged, so each candidate starts from the
     * same greedy entries. A matching entry is replaced with its count plus one; when none
     * matches, a one-item entry is appended.
     */
    private static List<CurrencyPlanEntry> copyEntriesWithOneMore(List<CurrencyPlanEntry> entries, CurrencyAvailability availability) {
        List<CurrencyPlanEntry> result = new ArrayList<>();
        boolean added = false;
        for (CurrencyPlanEntry entry : entries) {
            if (ItemStack.m_150942_(entry.stack(), availability.stack())) {
                result.add(new CurrencyPlanEntry(entry.stack(), entry.moneyPerItem(), entry.count() + 1));
                added = true;
            } else {
                result.add(entry);
            }
        }
        if (!added) {
            result.add(new CurrencyPlanEntry(availability.stack(), availability.moneyPerItem(), 1));
        }
        return result;
    }

    /**
     * Ranks plans by distance from the target first, then lower money, then fewer items. Example:
     * target 10, candidate 12 against current 8 ties at distance 2, so the current plan stays,
     * because 8 < 12.
     */
    private static boolean isBetterTakePlan(CurrencyPlan candidate, CurrencyPlan current, int targetMoney) {
        int candidateDistance = Math.abs(candidate.money() - targetMoney);
        int currentDistance = Math.abs(current.money() - targetMoney);
        if (candidateDistance != currentDistance) {
            return candidateDistance < currentDistance;
        }
        if (candidate.money() != current.money()) {
            return candidate.money() < current.money();
        }
        return candidate.itemCount() < current.itemCount();
    }

    /**
     * Returns null when the Steve or its level is null, the home position is absent, has other
     * than three values or has a Y of -1, the block there is not a HomeblockEntity or has no town
     * position, or the block at that position is not a TownblockEntity.
     */
    private static TownblockEntity findTown(SteveEntity steve) {
        if (steve == null || steve.m_9236_() == null) return null;
        int[] homePos = steve.getHomePos();
        if (homePos == null || homePos.length != 3 || homePos[1] == -1) return null;

        BlockEntity homeEntity = steve.m_9236_().m_7702_(new BlockPos(homePos[0], homePos[1], homePos[2]));
        if (!(homeEntity instanceof HomeblockEntity home) || home.getTownPos() == null) return null;

        BlockEntity townEntity = steve.m_9236_().m_7702_(home.getTownPos());
        return townEntity instanceof TownblockEntity town ? town : null;
    }

    /**
     * One takeable item kind: its stack, its rate clamped to at least 1, and how many the home
     * holds.
     */
    private record CurrencyAvailability(ItemStack stack, int moneyPerItem, int availableCount) {
    }

    /**
     * One item kind in a plan, its rate, and how many of it to take.
     */
    private record CurrencyPlanEntry(ItemStack stack, int moneyPerItem, int count) {
    }

    /**
     * money is stored as passed in and not recomputed from the entries. itemCount is used only as
     * the last tie-breaker in isBetterTakePlan.
     */
    private record CurrencyPlan(List<CurrencyPlanEntry> entries, int money) {
        int itemCount() {
            int count = 0;
            for (CurrencyPlanEntry entry : entries) {
                count += entry.count();
            }
            return count;
        }
    }
}
