/*
 * Converts an integer amount of money into currency items in a player's inventory. The rules come
 * from the town linked to a merchant, or from a one-rule fallback built from a fixed item. Paying
 * searches for held items that sum exactly to the amount, and otherwise to a larger sum whose
 * excess is returned as change. Giving builds an exact combination that tries higher-value items
 * first. Each plan is checked on a copied inventory before the real one is changed, and the
 * can-methods run the same planning without changing anything.
 */
package com.TallaRen.utils;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.townblock.TownblockEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class PlayerCurrencyExchange {
    private PlayerCurrencyExchange() {
    }

    public static boolean canTakeFromPlayer(Player player, MerchantblockEntity merchant, int money) {
        return planPayment(player, merchant, money) != null;
    }

    public static boolean takeFromPlayer(Player player, MerchantblockEntity merchant, int money) {
        PaymentPlan plan = planPayment(player, merchant, money);
        if (plan == null) {
            return false;
        }
        // Payment is removed before change is added. The plan has already checked that the change
        // fits once the payment is gone.
        for (CurrencyAmount amount : plan.payment()) {
            removeItems(player, amount.stack(), amount.count());
        }
        for (CurrencyAmount amount : plan.change()) {
            ItemStack stack = amount.stack().m_41777_();
            stack.m_41764_(amount.count());
            player.m_150109_().m_36054_(stack);
        }
        player.m_150109_().m_6596_();
        return true;
    }

    public static boolean canGiveToPlayer(Player player, MerchantblockEntity merchant, int money) {
        List<CurrencyAmount> plan = planGive(merchant, money);
        // An empty plan means money ≤ 0 or no exact combination, and either case returns false.
        return !plan.isEmpty() && canFit(player, plan);
    }

    public static boolean giveToPlayer(Player player, MerchantblockEntity merchant, int money) {
        List<CurrencyAmount> plan = planGive(merchant, money);
        if (plan.isEmpty() || !canFit(player, plan)) {
            return false;
        }
        for (CurrencyAmount amount : plan) {
            ItemStack stack = amount.stack().m_41777_();
            stack.m_41764_(amount.count());
            player.m_150109_().m_36054_(stack);
        }
        player.m_150109_().m_6596_();
        return true;
    }

    // 从应付金额起逐步尝试更高的支付额，多付的部分以找零返还
    private static PaymentPlan planPayment(Player player, MerchantblockEntity merchant, int money) {
        if (player == null || money <= 0) {
            return null;
        }
        // Only currencies the player holds are used. A rate below 1 counts as 1, and totalValue
        // sums rate × count, e.g. 3 items worth 10 and 5 worth 1 give 35.
        List<RuleWithCount> rules = new ArrayList<>();
        int totalValue = 0;
        for (TownblockEntity.CurrencyRule rule : rulesFor(merchant)) {
            ItemStack stack = ItemStackKey.stackFromKey(rule.itemKey());
            int count = countPlayerItems(player, stack);
            if (stack.m_41619_() || count <= 0) {
                continue;
            }
            int rate = Math.max(1, rule.moneyPerItem());
            rules.add(new RuleWithCount(stack, rate, count));
            totalValue += rate * count;
        }
        if (totalValue < money) {
            return null;
        }
        // Example: owing 7 while holding a single item worth 10, targets 7, 8 and 9 fail and 10
        // succeeds, with change planGive(3). An overpay counts only if its change is exactly
        // expressible and fits after the payment is removed.
        for (int target = money; target <= totalValue; target++) {
            List<CurrencyAmount> payment = new ArrayList<>();
            if (!findExactTake(rules, 0, target, payment)) {
                continue;
            }
            List<CurrencyAmount> change = target == money ? List.of() : planGive(merchant, target - money);
            if (target == money || !change.isEmpty()) {
                if (canFitAfterRemoval(player, payment, change)) {
                    return new PaymentPlan(payment, change);
                }
            }
        }
        return null;
    }

    private static List<CurrencyAmount> planGive(MerchantblockEntity merchant, int money) {
        if (money <= 0) {
            return List.of();
        }
        List<RuleWithCount> rules = new ArrayList<>();
        for (TownblockEntity.CurrencyRule rule : rulesForGiving(merchant)) {
            ItemStack stack = ItemStackKey.stackFromKey(rule.itemKey());
            if (!stack.m_41619_()) {
                // The count is the most of that item the amount could use, money / rate, so giving
                // is not limited by any stock. Example: 23 with rates 10 and 1 gives counts 2 and
                // 23, and the search yields 2 × 10 plus 3 × 1.
                rules.add(new RuleWithCount(stack, Math.max(1, rule.moneyPerItem()), money / Math.max(1, rule.moneyPerItem())));
            }
        }
        List<CurrencyAmount> result = new ArrayList<>();
        return findExactTake(rules, 0, money, result) ? result : List.of();
    }

    // 回溯查找恰好凑出 remainingMoney 的货币组合，结果写入 result
    private static boolean findExactTake(List<RuleWithCount> rules, int index, int remainingMoney, List<CurrencyAmount> result) {
        // Depth-first search over rules in list order. Each rule tries counts from the largest
        // down to 0 and undoes its entry on failure, so the first hit favours the earliest rules.
        if (remainingMoney == 0) {
            return true;
        }
        if (index >= rules.size() || remainingMoney < 0) {
            return false;
        }
        RuleWithCount rule = rules.get(index);
        // Example: 25 remaining, rate 10 and 5 held gives min(5, 2) = 2.
        int max = Math.min(rule.availableCount(), remainingMoney / rule.moneyPerItem());
        for (int count = max; count >= 0; count--) {
            if (count > 0) {
                result.add(new CurrencyAmount(rule.stack(), count));
            }
            if (findExactTake(rules, index + 1, remainingMoney - count * rule.moneyPerItem(), result)) {
                return true;
            }
            if (count > 0) {
                result.remove(result.size() - 1);
            }
        }
        return false;
    }

    private static List<TownblockEntity.CurrencyRule> rulesFor(MerchantblockEntity merchant) {
        TownblockEntity town = findTown(merchant);
        // The town's own ordering is used when it has rules; otherwise the fallback rule is used.
        if (town != null && town.hasCurrencyRules()) {
            return town.getCurrencyRulesSorted();
        }
        return List.of(new TownblockEntity.CurrencyRule(ItemStackKey.keyOf(new ItemStack(Items.f_42616_)), 1, 0));
    }

    private static List<TownblockEntity.CurrencyRule> rulesForGiving(MerchantblockEntity merchant) {
        List<TownblockEntity.CurrencyRule> rules = new ArrayList<>(rulesFor(merchant));
        // Highest money per item first, then lower priority value, then item key.
        rules.sort(Comparator.comparingInt(TownblockEntity.CurrencyRule::moneyPerItem).reversed()
                .thenComparingInt(TownblockEntity.CurrencyRule::priority)
                .thenComparing(TownblockEntity.CurrencyRule::itemKey));
        return rules;
    }

    private static TownblockEntity findTown(MerchantblockEntity merchant) {
        // Null when the merchant has no level or no town position, or when the block entity there
        // is not a TownblockEntity.
        if (merchant == null || merchant.m_58904_() == null || merchant.getTownPos() == null) {
            return null;
        }
        BlockEntity be = merchant.m_58904_().m_7702_(merchant.getTownPos());
        return be instanceof TownblockEntity town ? town : null;
    }

    private static int countPlayerItems(Player player, ItemStack prototype) {
        if (prototype.m_41619_()) {
            return 0;
        }
        int count = 0;
        // Counts across every container slot, matching stacks via ItemStack.m_150942_ against the
        // prototype.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, prototype)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static void removeItems(Player player, ItemStack prototype, int count) {
        int remaining = count;
        // Takes from slots in order and sets emptied slots to the empty stack.
        for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_() || !ItemStack.m_150942_(stack, prototype)) {
                continue;
            }
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
            if (stack.m_41619_()) {
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    private static boolean canFit(Player player, List<CurrencyAmount> plan) {
        List<ItemStack> simulated = new ArrayList<>();
        // Copies only the main slots, so the real inventory is untouched by the simulation.
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            simulated.add(player.m_150109_().m_8020_(i).m_41777_());
        }
        return canFit(simulated, plan);
    }

    private static boolean canFitAfterRemoval(Player player, List<CurrencyAmount> payment, List<CurrencyAmount> change) {
        List<ItemStack> simulated = new ArrayList<>();
        // All slots are copied because payment may come from any slot that countPlayerItems
        // counted.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            simulated.add(player.m_150109_().m_8020_(i).m_41777_());
        }
        for (CurrencyAmount amount : payment) {
            removeItems(simulated, amount.stack(), amount.count());
        }
        // Change goes only into the main slots, as the inventory's add puts it there.
        return canFit(simulated.subList(0, player.m_150109_().f_35974_.size()), change);
    }

    // 在背包副本上模拟放入：先补满同类堆叠，再占用空格
    private static boolean canFit(List<ItemStack> simulated, List<CurrencyAmount> plan) {
        // Each amount first tops up matching stacks, then fills empty slots a max stack at a time.
        // Example: 70 of a 64-stack item with one stack of 60 adds 4, then 64 in one empty slot,
        // then 2 in another. Placements persist, so later amounts see them.
        for (CurrencyAmount amount : plan) {
            int remaining = amount.count();
            for (ItemStack stack : simulated) {
                if (stack.m_41619_() || !ItemStack.m_150942_(stack, amount.stack()) || stack.m_41613_() >= stack.m_41741_()) {
                    continue;
                }
                int add = Math.min(remaining, stack.m_41741_() - stack.m_41613_());
                stack.m_41769_(add);
                remaining -= add;
                if (remaining <= 0) {
                    break;
                }
            }
            for (int i = 0; i < simulated.size() && remaining > 0; i++) {
                if (simulated.get(i).m_41619_()) {
                    int add = Math.min(remaining, amount.stack().m_41741_());
                    ItemStack placed = amount.stack().m_41777_();
                    placed.m_41764_(add);
                    simulated.set(i, placed);
                    remaining -= add;
                }
            }
            if (remaining > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same removal as the inventory version, applied to a simulated copy.
     */
    private static void removeItems(List<ItemStack> stacks, ItemStack prototype, int count) {
        int remaining = count;
        for (int i = 0; i < stacks.size() && remaining > 0; i++) {
            ItemStack stack = stacks.get(i);
            if (stack.m_41619_() || !ItemStack.m_150942_(stack, prototype)) {
                continue;
            }
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
            if (stack.m_41619_()) {
                stacks.set(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * availableCount is the held count when paying and the most needed when giving.
     */
    private record RuleWithCount(ItemStack stack, int moneyPerItem, int availableCount) {
    }

    private record CurrencyAmount(ItemStack stack, int count) {
    }

    private record PaymentPlan(List<CurrencyAmount> payment, List<CurrencyAmount> change) {
    }
}
