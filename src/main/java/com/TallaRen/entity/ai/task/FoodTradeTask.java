/*
 * Buys food for a Steve from merchant blocks over several ticks. The first FoodPolicy choice is
 * frozen into a TradeRequest along with a candidate list from MerchantFinder. The task then walks
 * that list: it skips merchants it cannot use, walks to the current one, trades, and moves on
 * after a retryable failure. A success ends the task. Running out of candidates, or a failure that
 * cannot be retried, goes through failWithCooldown.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.navigation.MerchantTradeNavigation;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.ai.trade.TradeService;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.AmbientDialogue;
import com.TallaRen.utils.MerchantFinder;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;

public class FoodTradeTask implements AITask {
    /**
     * 6000 ticks is five minutes at 20 ticks per second.
     */
    private static final int FAILURE_COOLDOWN_TICKS = 6000;

    private boolean done;
    /**
     * Built once per run, on the first tick that has a choice; later ticks reuse it even if
     * FoodPolicy would now pick another item or quantity.
     */
    private TradeRequest request;
    private List<MerchantblockEntity> candidates = List.of();
    private int candidateIndex;
    /**
     * Reported when the candidate list runs out; it stays "no_merchant" if the list was empty or
     * every candidate was skipped as unbound.
     */
    private String lastFailureReason = "no_merchant";

    @Override
    public void start(SteveEntity steve) {
        done = false;
        request = null;
        candidates = List.of();
        candidateIndex = 0;
        lastFailureReason = "no_merchant";
        steve.setStatusKey("buying_food");
    }

    @Override
    public void tick(SteveEntity steve) {
        FoodPolicy.FoodBuyChoice choice = FoodPolicy.chooseFoodToBuy(steve);
        // No choice and no remaining need means hunger was satisfied, so the task finishes without
        // any cooldown.
        if (choice == null && !FoodPolicy.needsFood(steve)) {
            done = true;
            return;
        }
        if (choice == null) {
            failWithCooldown(steve, "no_merchant");
            return;
        }
        if (request == null) {
            request = TradeRequest.buy(choice.item(), choice.quantity());
            candidates = MerchantFinder.findCandidateMerchantBlocks(steve, request);
            candidateIndex = 0;
        }
        // With an empty candidate list this fires on the first tick and reports "no_merchant".
        if (candidateIndex >= candidates.size()) {
            failWithCooldown(steve, lastFailureReason);
            return;
        }

        MerchantblockEntity requestMerchantBlock = candidates.get(candidateIndex);
        SteveEntity requestMerchantEntity = resolveMerchantEntity(steve, requestMerchantBlock);
        if (requestMerchantEntity == null) {
            lastFailureReason = "no_merchant";
            candidateIndex++;
            return;
        }
        if (!MerchantTradeNavigation.isCloseEnough(steve, requestMerchantBlock)) {
            // Movement is re-issued every tick until isCloseEnough holds, and the trade runs only
            // after that.
            MerchantTradeNavigation.moveTo(steve, requestMerchantBlock);
            return;
        }

        TradeResult result = TradeService.execute(steve, requestMerchantEntity, requestMerchantBlock, request);
        if (result.success()) {
            // Each side logs its own amount: the buyer logs paidTotal and the seller logs
            // totalPrice.
            steve.addActivityLog("bought", BuiltInRegistries.f_257033_.m_7981_(request.item()).toString(),
                    result.executedQuantity(), result.paidTotal());
            requestMerchantEntity.addActivityLog("sold", BuiltInRegistries.f_257033_.m_7981_(request.item()).toString(),
                    result.executedQuantity(), result.totalPrice());
            steve.addRelationship(requestMerchantEntity.m_20148_(), requestMerchantEntity.getSteveName(), 1);
            requestMerchantEntity.addRelationship(steve.m_20148_(), steve.getSteveName(), 1);
            AmbientDialogue.aiTrade(steve, requestMerchantEntity, request.type(), request.item(),
                    result.executedQuantity(), result.paidTotal());
            done = true;
            return;
        }

        AIDebug.log(steve, "买食物跳过 原因=" + AIDebug.reasonName(result.reason()));
        TradeMoneyFallback.markFromFailure(steve, requestMerchantEntity, requestMerchantBlock, request, result);
        TradeFailureLogger.log(steve, request, result);
        lastFailureReason = result.reason();
        // Example: with candidates [A, B], A fails with a reason shouldTryAnotherMerchant accepts,
        // so the index becomes 1 and B is tried next tick. If B also fails, 1 + 1 is not below 2,
        // so the cooldown path runs.
        if (TradeCooldowns.shouldTryAnotherMerchant(result) && candidateIndex + 1 < candidates.size()) {
            candidateIndex++;
            return;
        }
        failWithCooldown(steve, result.reason());
    }

    private SteveEntity resolveMerchantEntity(SteveEntity steve, MerchantblockEntity merchantBlock) {
        // Rejects a null block, a bound entity that is not a SteveEntity, and the buyer itself.
        if (merchantBlock != null && merchantBlock.getBoundEntity() instanceof SteveEntity merchant && merchant != steve) {
            return merchant;
        }
        return null;
    }

    private void failWithCooldown(SteveEntity steve, String reason) {
        // Refill-type reasons end the task without setting FOOD_BUY_COOLDOWN, unlike every other
        // reason.
        if (TradeMoneyFallback.needsRefill(reason)) {
            AIDebug.log(steve, "买食物等待回家补钱 原因=" + AIDebug.reasonName(reason));
            done = true;
            return;
        }
        steve.getMemory().set(MemoryKey.FOOD_BUY_COOLDOWN, true, FAILURE_COOLDOWN_TICKS);
        AIDebug.log(steve, "买食物失败 原因=" + AIDebug.reasonName(reason) + " 冷却=" + FAILURE_COOLDOWN_TICKS + "tick");
        done = true;
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
