/*
 * Runs one trading trip for the AI villager. start checks that a merchant block with a merchant
 * entity exists and asks the profession's trade planner for a list of requests. Each tick then
 * advances a small state machine over those requests. For each request it looks up candidate
 * merchant blocks, walks to the current one and executes the trade, then either retries with the
 * next candidate or moves on to the next request. Results feed activity logs, relationships,
 * dialogue, money-refill marks and cooldowns, and once every request is processed the day's trade
 * flags are settled and isDone turns true.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.navigation.MerchantTradeNavigation;
import com.TallaRen.entity.ai.profession.ProfessionBehaviorRegistry;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.ai.trade.TradePlanner;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.ai.trade.TradeService;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.AmbientDialogue;
import com.TallaRen.utils.MerchantFinder;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.phys.AABB;

public class TradeOnceTask implements AITask {
    private boolean done;
    /**
     * Plan produced in start and consumed in order through requestIndex; it stays empty when start
     * bails out early.
     */
    private List<TradeRequest> requests = List.of();
    private int requestIndex;
    /**
     * Merchant blocks found for candidateRequest, tried in list order through candidateIndex.
     */
    private List<MerchantblockEntity> candidates = List.of();
    private int candidateIndex;
    /**
     * Request that the candidate list belongs to. tick compares it by identity, so the lookup runs
     * once per request, and advanceRequest resets it to null.
     */
    private TradeRequest candidateRequest;
    /**
     * Set when any failure's reason needs a money refill; it makes finishTradingDay leave the
     * day's flags untouched.
     */
    private boolean anyMoneyRefillRequest;

    @Override
    public void start(SteveEntity steve) {
        // Every field is reset, so the same instance can be started again after it finished.
        done = false;
        requests = List.of();
        requestIndex = 0;
        candidates = List.of();
        candidateIndex = 0;
        candidateRequest = null;
        anyMoneyRefillRequest = false;
        steve.setStatusKey("trading");

        MerchantblockEntity merchantBlock = MerchantFinder.findMerchantBlock(steve);
        SteveEntity merchantEntity = resolveMerchantEntity(steve, merchantBlock);
        // This merchant only gates the trip and feeds the planner; tick picks its own merchant per
        // request. Skipping here ends the task without touching the day flags.
        if (merchantBlock == null || merchantEntity == null) {
            AIDebug.log(steve, "交易跳过 原因=" + AIDebug.reasonName("no_merchant"));
            done = true;
            return;
        }

        TradePlanner planner = resolvePlanner(steve);
        if (planner == null) {
            AIDebug.log(steve, "交易跳过 原因=" + AIDebug.reasonName("no_planner"));
            done = true;
            return;
        }

        requests = planner.plan(steve, merchantEntity, merchantBlock);
        if (requests.isEmpty()) {
            AIDebug.log(steve, "交易跳过 原因=" + AIDebug.reasonName("no_requests"));
            // With nothing to trade the day counts as done, since anyMoneyRefillRequest is still
            // false at this point.
            finishTradingDay(steve);
            done = true;
        }
    }

    @Override
    public void tick(SteveEntity steve) {
        if (done) {
            return;
        }

        // Each tick does at most one step: finish, skip a candidate, walk toward one, or run one
        // trade.
        if (requestIndex >= requests.size()) {
            finishTradingDay(steve);
            done = true;
            return;
        }

        TradeRequest request = requests.get(requestIndex);
        if (candidateRequest != request) {
            candidateRequest = request;
            candidates = MerchantFinder.findCandidateMerchantBlocks(steve, request);
            candidateIndex = 0;
        }
        // The candidate list is exhausted or was empty from the start, so the request is given up
        // with a no-merchant cooldown.
        if (candidateIndex >= candidates.size()) {
            AIDebug.log(steve, "交易跳过 原因=" + AIDebug.reasonName("no_merchant"));
            TradeFailureLogger.logNoMerchant(steve, request);
            TradeCooldowns.applyNoMerchantSellCooldown(steve, request);
            advanceRequest();
            return;
        }

        MerchantblockEntity requestMerchantBlock = candidates.get(candidateIndex);
        SteveEntity requestMerchantEntity = resolveMerchantEntity(steve, requestMerchantBlock);
        // A block with no usable merchant entity costs one tick and moves on to the next
        // candidate.
        if (requestMerchantEntity == null) {
            AIDebug.log(steve, "交易跳过 原因=" + AIDebug.reasonName("no_merchant"));
            candidateIndex++;
            return;
        }

        if (!MerchantTradeNavigation.isCloseEnough(steve, requestMerchantBlock)) {
            MerchantTradeNavigation.moveTo(steve, requestMerchantBlock);
            return;
        }

        TradeResult result = TradeService.execute(steve, requestMerchantEntity, requestMerchantBlock, request);
        // True when this request gets no further attempt: on success, on a reason that does not
        // warrant another merchant, or at the last candidate. With 3 candidates, a retryable
        // failure at index 1 gives 2 < 3, so false; at index 2 it gives 3 >= 3, so true.
        boolean finalFailure = result.success()
                || !TradeCooldowns.shouldTryAnotherMerchant(result)
                || candidateIndex + 1 >= candidates.size();
        logResult(steve, requestMerchantEntity, requestMerchantBlock, request, result, finalFailure);

        // This is exactly !finalFailure: the same request is retried at the next merchant on the
        // following tick.
        if (!result.success()
                && TradeCooldowns.shouldTryAnotherMerchant(result)
                && candidateIndex + 1 < candidates.size()) {
            candidateIndex++;
            return;
        }

        advanceRequest();
    }

    /**
     * Clearing candidateRequest forces a fresh candidate lookup for the next request.
     */
    private void advanceRequest() {
        requestIndex++;
        candidates = List.of();
        candidateIndex = 0;
        candidateRequest = null;
    }

    private void finishTradingDay(SteveEntity steve) {
        // A pending refill leaves tradedToday false and the need flags as they were.
        if (anyMoneyRefillRequest) {
            AIDebug.log(steve, "交易等待回家补钱");
            return;
        }

        steve.setTradedToday(true);
        steve.setNeedSellToday(false);
        steve.setNeedBuySeedsToday(false);
        steve.setNeedBuyBreadToday(false);
        // Cached home counts are dropped so they are not reused after the trades changed the
        // stock.
        steve.getMemory().invalidate(MemoryKey.HOME_WHEAT_COUNT);
        steve.getMemory().invalidate(MemoryKey.HOME_SEED_COUNT);
    }

    private TradePlanner resolvePlanner(SteveEntity steve) {
        return ProfessionBehaviorRegistry.get(steve.getProfession()).getTradePlanner();
    }

    /**
     * Prefers the entity bound to the block; otherwise falls back to any merchant within 4 blocks
     * of that block, which need not belong to it.
     */
    private SteveEntity resolveMerchantEntity(SteveEntity steve, MerchantblockEntity merchantBlock) {
        if (merchantBlock != null && merchantBlock.getBoundEntity() instanceof SteveEntity merchant) {
            return merchant;
        }
        return findNearbyMerchant(steve, merchantBlock);
    }

    /**
     * Searches the block's cell, or steve's own bounding box when the block is null, grown by 4.0
     * on every side. Steve is excluded, and the first match in query order is returned, or null.
     */
    private SteveEntity findNearbyMerchant(SteveEntity steve, MerchantblockEntity merchantBlock) {
        List<SteveEntity> nearby = steve.m_9236_()
                .m_6443_(
                        SteveEntity.class,
                        (merchantBlock != null ? new AABB(merchantBlock.m_58899_()) : steve.m_20191_()).m_82400_(4.0),
                        entity -> entity != steve && "商人".equals(entity.getProfession())
                );
        return nearby.isEmpty() ? null : nearby.get(0);
    }

    /**
     * On success the buyer records paidTotal and the seller totalPrice, so steve's figure depends
     * on the trade direction; both sides gain 1 relationship point.
     */
    private void logResult(SteveEntity steve, SteveEntity merchantEntity, MerchantblockEntity merchantBlock, TradeRequest request, TradeResult result, boolean finalFailure) {
        String action = request.type() == TradeRequest.Type.SELL ? "sell" : "buy";
        String item = AIDebug.itemName(request.item());
        if (result.success()) {
            steve.addActivityLog(
                    request.type() == TradeRequest.Type.SELL ? "sold" : "bought",
                    BuiltInRegistries.f_257033_.m_7981_(request.item()).toString(),
                    result.executedQuantity(),
                    request.type() == TradeRequest.Type.SELL ? result.totalPrice() : result.paidTotal()
            );
            merchantEntity.addActivityLog(
                    request.type() == TradeRequest.Type.SELL ? "bought" : "sold",
                    BuiltInRegistries.f_257033_.m_7981_(request.item()).toString(),
                    result.executedQuantity(),
                    request.type() == TradeRequest.Type.SELL ? result.paidTotal() : result.totalPrice()
            );
            steve.addRelationship(merchantEntity.m_20148_(), merchantEntity.getSteveName(), 1);
            merchantEntity.addRelationship(steve.m_20148_(), steve.getSteveName(), 1);
            AmbientDialogue.aiTrade(
                    steve,
                    merchantEntity,
                    request.type(),
                    request.item(),
                    result.executedQuantity(),
                    request.type() == TradeRequest.Type.SELL ? result.totalPrice() : result.paidTotal()
            );

            AIDebug.log(
                    steve,
                    "交易成功 类型=" + AIDebug.tradeActionName(action)
                            + " 物品=" + item
                            + " 成交数量=" + result.executedQuantity()
                            + " 单价=" + result.unitPrice()
                            + " 总价=" + result.totalPrice()
                            + " 含税支付=" + result.paidTotal()
            );
            return;
        }

        AIDebug.log(
                steve,
                "交易跳过 类型=" + AIDebug.tradeActionName(action)
                        + " 物品=" + item
                        + " 请求数量=" + result.requestedQuantity()
                        + " 原因=" + AIDebug.reasonName(result.reason())
        );
        // Every failure goes through the money fallback marker; a refill reason also flags the
        // trip and suppresses the sell-failure cooldown.
        TradeMoneyFallback.markFromFailure(steve, merchantEntity, merchantBlock, request, result);
        if (TradeMoneyFallback.needsRefill(result.reason())) {
            anyMoneyRefillRequest = true;
        }
        TradeFailureLogger.log(steve, request, result);
        // The cooldown waits until no other merchant will be tried, so a retryable failure partway
        // through does not block the request.
        if (finalFailure && !TradeMoneyFallback.needsRefill(result.reason())) {
            TradeCooldowns.applySellFailureCooldown(steve, request, result);
        }
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
