/*
 * Decides when a resource worker should sell what its resource point produces, and builds the plan
 * to do it. canStart checks the workday window, the sell cooldown, whether enough product is
 * carried and whether any merchant will buy it. If nobody buys, it writes a deferred-sale log
 * entry at most once per cooldown. createPlan looks up the buyer again, walks to it (or to the
 * remembered nearest merchant) and hands the actual sale to ResourceTradeTask.
 */
package com.TallaRen.entity.ai.goal;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceProductionRule;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.plan.Plan;
import com.TallaRen.entity.ai.resource.ResourcePointHelper;
import com.TallaRen.entity.ai.task.AITask;
import com.TallaRen.entity.ai.task.MoveToTask;
import com.TallaRen.entity.ai.task.ResourceTradeTask;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * 资源采集点产品交易：
 * 身上有足够的产品且有商人愿意收购时，前往商人处出售。
 * 工作日后段只要身上有货就允许出售。
 */
public class ResourceSellProductsGoal implements Goal {

    /**
     * From this time of day until the window closes at 12000, any carried product is enough to
     * sell; before it a full batch is needed.
     */
    private static final int LATE_WORKDAY_SELL_TIME = 10000;
    /**
     * How long, in ticks, a deferred-sale log entry blocks the next one, so the log is not flooded
     * while no buyer exists.
     */
    private static final int DECISION_LOG_COOLDOWN_TICKS = 6000;

    @Override
    public String id() {
        return "resource_sell_products";
    }

    @Override
    public int priority() {
        return 390;
    }

    @Override
    public boolean canStart(SteveEntity steve, long time) {
        // Selling is only considered from 2000 up to 11999 and only while
        // SELL_TO_MERCHANT_COOLDOWN is not active.
        if (!(time >= 2000L && time < 12000L && !steve.getMemory().hasValid(MemoryKey.SELL_TO_MERCHANT_COOLDOWN))) {
            return false;
        }
        if (!hasSellBatch(steve, time)) {
            return false;
        }
        if (firstSellRequestWithBuyer(steve) != null) {
            return true;
        }
        // Enough goods but no buyer, so the goal stays idle and the reason is logged
        // (rate-limited).
        logDeferredSellDecision(steve);
        return false;
    }

    @Override
    public boolean canContinue(SteveEntity steve) {
        // One-shot goal: it is never kept running once its plan is done.
        return false;
    }

    @Override
    public Plan createPlan(SteveEntity steve) {
        List<AITask> tasks = new ArrayList<>();
        // The trade task is added even when no position is found, so it then runs wherever the
        // entity stands.
        BlockPos targetPos = bestMerchantPos(steve);
        if (targetPos != null) {
            tasks.add(new MoveToTask(targetPos));
        }
        tasks.add(new ResourceTradeTask());
        return Plan.of(tasks);
    }

    private boolean hasProducts(SteveEntity steve) {
        ResourceblockEntity entity = ResourcePointHelper.getResourceBlock(steve);
        if (entity == null) {
            return false;
        }
        for (ResourceProductionRule rule : entity.getRulesSorted()) {
            ItemStack stack = ItemStackKey.stackFromKey(rule.getItemId());
            if (!stack.m_41619_() && InventoryUtils.getCount(steve, stack) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds up the carried count of every product item across all rules. With a minimum batch of
     * 16, carrying 10 returns false before 10000 and true from 10000 on; with 0 carried it is
     * always false.
     */
    private boolean hasSellBatch(SteveEntity steve, long time) {
        int best = 0;
        ResourceblockEntity entity = ResourcePointHelper.getResourceBlock(steve);
        if (entity == null) {
            return false;
        }
        for (ResourceProductionRule rule : entity.getRulesSorted()) {
            ItemStack stack = ItemStackKey.stackFromKey(rule.getItemId());
            if (!stack.m_41619_()) {
                best += InventoryUtils.getCount(steve, stack);
            }
        }
        // Math.max keeps the threshold at least 1, so a zero or negative config value cannot make
        // an empty inventory count as a batch.
        return best >= Math.max(1, AIConfig.RESOURCE_SELL_MIN_BATCH)
                || (time >= LATE_WORKDAY_SELL_TIME && best > 0);
    }

    private BlockPos bestMerchantPos(SteveEntity steve) {
        TradeRequest request = firstSellRequestWithBuyer(steve);
        MerchantblockEntity merchant = request == null ? null : MerchantFinder.findBestMerchantBlock(steve, request);
        // Falls back to the remembered nearest merchant when no buyer is found at plan time.
        return merchant != null ? merchant.m_58899_() : Goals.memoryPos(steve, MemoryKey.NEAREST_MERCHANT);
    }

    /**
     * Walks the rules in getRulesSorted order and returns a sell request for the whole carried
     * amount of the first product that some merchant will take, or null.
     */
    private TradeRequest firstSellRequestWithBuyer(SteveEntity steve) {
        ResourceblockEntity entity = ResourcePointHelper.getResourceBlock(steve);
        if (entity == null) {
            return null;
        }
        for (ResourceProductionRule rule : entity.getRulesSorted()) {
            ItemStack stack = ItemStackKey.stackFromKey(rule.getItemId());
            if (stack.m_41619_()) {
                continue;
            }
            int count = InventoryUtils.getCount(steve, stack);
            if (count <= 0) {
                continue;
            }
            TradeRequest request = TradeRequest.sell(stack, count);
            if (MerchantFinder.findBestMerchantBlock(steve, request) != null) {
                return request;
            }
        }
        return null;
    }

    /**
     * Logs only the first carried product, tagged no_buyer, then stops; the cooldown is set only
     * when that item has a non-blank key.
     */
    private void logDeferredSellDecision(SteveEntity steve) {
        if (steve.getMemory().hasValid(MemoryKey.SELL_DECISION_LOG_COOLDOWN)) {
            return;
        }
        ResourceblockEntity entity = ResourcePointHelper.getResourceBlock(steve);
        if (entity == null) {
            return;
        }
        for (ResourceProductionRule rule : entity.getRulesSorted()) {
            ItemStack stack = ItemStackKey.stackFromKey(rule.getItemId());
            if (stack.m_41619_()) {
                continue;
            }
            int count = InventoryUtils.getCount(steve, stack);
            if (count <= 0) {
                continue;
            }
            String itemKey = ItemStackKey.keyOf(stack);
            if (!itemKey.isBlank()) {
                steve.addActivityLog("trade_sell_deferred", itemKey, count, "no_buyer");
                steve.getMemory().set(MemoryKey.SELL_DECISION_LOG_COOLDOWN, Boolean.TRUE, DECISION_LOG_COOLDOWN_TICKS);
            }
            return;
        }
    }
}
