/*
 * Sells the carried items named by the resource block's production rules, one request at a time
 * across ticks. start builds the request list once. Each tick then works on the current request:
 * it finds candidate merchant blocks, resolves a merchant entity, walks until close enough and
 * trades. A failed trade can move on to the next candidate; otherwise the task advances to the
 * next request. requestIndex, candidates, candidateIndex and candidateRequest carry this progress
 * between ticks, and advanceRequest clears them. Once every request is handled, a cooldown is
 * chosen from the overall outcome.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.resourceblock.ResourceProductionRule;
import com.TallaRen.block.entity.resourceblock.ResourceblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.navigation.MerchantTradeNavigation;
import com.TallaRen.entity.ai.resource.ResourcePointHelper;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.ai.trade.TradeService;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.AmbientDialogue;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/**
 * 将资源方块产出规则对应的、Steve 携带的物品出售给商人。
 *
 * 逐个处理出售请求：通过 {@link MerchantFinder} 查找候选商人方块，
 * 通过 {@link MerchantTradeNavigation} 移动到商人附近，
 * 并通过 {@link TradeService#execute} 执行交易。
 *
 * 所有请求都失败且没有补钱请求时，应用
 * SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS；有成功交易时，
 * 应用 RESOURCE_SELL_SUCCESS_COOLDOWN_TICKS（大于 0 时）。
 */
public class ResourceTradeTask implements AITask {
    private boolean done;
    private List<TradeRequest> requests = List.of();
    private int requestIndex;
    /**
     * anySuccess and anyMoneyRefillRequest are read only when the list runs out, to pick the
     * cooldown.
     */
    private boolean anySuccess;
    private boolean anyMoneyRefillRequest;
    private List<MerchantblockEntity> candidates = List.of();
    private int candidateIndex;
    /**
     * The request that the candidate list belongs to; it is compared by reference, so the merchant
     * search runs once per request.
     */
    private TradeRequest candidateRequest;

    /**
     * 为资源方块的产出规则创建出售请求，重置状态并设置状态键。
     * 没有资源方块时不创建请求。
     */
    @Override
    public void start(SteveEntity steve) {
        done = false;
        ResourceblockEntity resource = ResourcePointHelper.getResourceBlock(steve);
        // Without a resource block the list is empty, so the first tick ends the task with no
        // cooldown.
        requests = resource == null ? List.of() : createSellRequests(steve, resource);
        requestIndex = 0;
        anySuccess = false;
        anyMoneyRefillRequest = false;
        candidates = List.of();
        candidateIndex = 0;
        candidateRequest = null;
        steve.setStatusKey("resource_trading");
    }

    /**
     * 导航到商人方块，执行交易并记录结果。失败时可尝试下一个候选商人，
     * 否则应用出售失败冷却；所有请求处理完后按结果设置出售冷却。
     */
    @Override
    public void tick(SteveEntity steve) {
        if (done) {
            return;
        }
        if (requestIndex >= requests.size()) {
            // The failure cooldown needs a non-empty list, no success and no money-refill failure;
            // a single refill failure suppresses it.
            if (!requests.isEmpty() && !anySuccess && !anyMoneyRefillRequest) {
                steve.getMemory().set(MemoryKey.SELL_TO_MERCHANT_COOLDOWN, true, AIConfig.SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS);
                AIDebug.log(steve, "resource trade failed, cooldown=" + AIConfig.SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS + " ticks");
            } else if (anySuccess && AIConfig.RESOURCE_SELL_SUCCESS_COOLDOWN_TICKS > 0) {
                steve.getMemory().set(MemoryKey.SELL_TO_MERCHANT_COOLDOWN, true, AIConfig.RESOURCE_SELL_SUCCESS_COOLDOWN_TICKS);
                AIDebug.log(steve, "resource trade success, cooldown=" + AIConfig.RESOURCE_SELL_SUCCESS_COOLDOWN_TICKS + " ticks");
            }
            done = true;
            return;
        }

        TradeRequest request = requests.get(requestIndex);
        if (candidateRequest != request) {
            candidateRequest = request;
            candidates = MerchantFinder.findCandidateMerchantBlocks(steve, request);
            candidateIndex = 0;
        }
        // If there are no candidates, or all have been tried, this request is dropped with a
        // no-merchant cooldown.
        if (candidateIndex >= candidates.size()) {
            AIDebug.log(steve, "resource trade skipped item=" + AIDebug.itemName(request.item())
                    + " reason=" + AIDebug.reasonName("no_merchant"));
            TradeFailureLogger.logNoMerchant(steve, request);
            TradeCooldowns.applyNoMerchantSellCooldown(steve, request);
            advanceRequest();
            return;
        }

        MerchantblockEntity requestMerchantBlock = candidates.get(candidateIndex);
        SteveEntity requestMerchantEntity = resolveMerchantEntity(steve, requestMerchantBlock);
        // A block with no resolvable merchant is skipped in favour of the next candidate; no trade
        // failure is logged and no cooldown is applied.
        if (requestMerchantEntity == null) {
            AIDebug.log(steve, "resource trade skipped item=" + AIDebug.itemName(request.item())
                    + " reason=" + AIDebug.reasonName("no_merchant"));
            candidateIndex++;
            return;
        }
        // Walking returns early, so the trade is retried each tick until Steve is close enough.
        if (!MerchantTradeNavigation.isCloseEnough(steve, requestMerchantBlock)) {
            MerchantTradeNavigation.moveTo(steve, requestMerchantBlock);
            return;
        }

        TradeResult result = TradeService.execute(steve, requestMerchantEntity, requestMerchantBlock, request);
        if (result.success()) {
            anySuccess = true;
            // Both sides log the trade and each gains 1 relationship point toward the other.
            steve.addActivityLog("sold", BuiltInRegistries.f_257033_.m_7981_(request.item()).toString(), result.executedQuantity(), result.totalPrice());
            requestMerchantEntity.addActivityLog("bought", BuiltInRegistries.f_257033_.m_7981_(request.item()).toString(), result.executedQuantity(), result.paidTotal());
            steve.addRelationship(requestMerchantEntity.m_20148_(), requestMerchantEntity.getSteveName(), 1);
            requestMerchantEntity.addRelationship(steve.m_20148_(), steve.getSteveName(), 1);
            AmbientDialogue.aiTrade(steve, requestMerchantEntity, request.type(), request.item(), result.executedQuantity(), result.totalPrice());
        } else {
            AIDebug.log(steve, "resource trade skipped item=" + AIDebug.itemName(request.item())
                    + " reason=" + AIDebug.reasonName(result.reason()));
            TradeMoneyFallback.markFromFailure(steve, requestMerchantEntity, requestMerchantBlock, request, result);
            // Any failure whose reason needsRefill accepts marks the run as a refill request,
            // which later blocks the overall failure cooldown.
            if (TradeMoneyFallback.needsRefill(result.reason())) {
                anyMoneyRefillRequest = true;
            }
            TradeFailureLogger.log(steve, request, result);
            // Another merchant is tried only when the result allows it and a candidate remains; no
            // cooldown is applied in that case.
            if (TradeCooldowns.shouldTryAnotherMerchant(result) && candidateIndex + 1 < candidates.size()) {
                candidateIndex++;
                return;
            }
            // A money-refill failure gets no sell failure cooldown for this request.
            if (!TradeMoneyFallback.needsRefill(result.reason())) {
                TradeCooldowns.applySellFailureCooldown(steve, request, result);
            }
        }
        // This is reached after a success or a final failure, so each request trades successfully
        // at most once.
        advanceRequest();
    }

    /**
     * Clearing candidateRequest makes the next tick search merchants for the new request.
     */
    private void advanceRequest() {
        requestIndex++;
        candidates = List.of();
        candidateIndex = 0;
        candidateRequest = null;
    }

    private List<TradeRequest> createSellRequests(SteveEntity steve, ResourceblockEntity resource) {
        List<TradeRequest> requests = new ArrayList<>();
        for (ResourceProductionRule rule : resource.getRulesSorted()) {
            ItemStack stack = ItemStackKey.stackFromKey(rule.getItemId());
            if (stack.m_41619_()) {
                continue;
            }
            // FoodPolicy decides how much of the carried count can be sold; zero or less adds no
            // request for that item.
            int count = FoodPolicy.sellablePersonalStockCount(steve, stack, InventoryUtils.getCount(steve, stack));
            if (count > 0) {
                requests.add(TradeRequest.sell(stack, count));
            }
        }
        return requests;
    }

    private SteveEntity resolveMerchantEntity(SteveEntity steve, MerchantblockEntity merchantBlock) {
        // A merchant entity bound to the block is preferred; otherwise any other
        // merchant-profession Steve within 4 blocks of the merchant block is used.
        if (merchantBlock != null && merchantBlock.getBoundEntity() instanceof SteveEntity merchant) {
            return merchant;
        }
        List<SteveEntity> nearby = steve.m_9236_().m_6443_(
                SteveEntity.class,
                (merchantBlock != null ? new AABB(merchantBlock.m_58899_()) : steve.m_20191_()).m_82400_(4.0),
                entity -> entity != steve && "商人".equals(entity.getProfession()));
        // If several entities match, the first entry of the returned list is used.
        return nearby.isEmpty() ? null : nearby.get(0);
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
