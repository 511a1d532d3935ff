/*
 * Performs one trade that HoardingStrategy prepared, in a single tick and without walking. It
 * looks up the merchant block at the opportunity's position, runs TradeService and records the
 * outcome. Success writes mirrored activity logs and relationship points for both sides. Failure
 * feeds TradeMoneyFallback and the failure logger, and sets HOARDING_TRADE_COOLDOWN unless the
 * reason calls for a money refill.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.trade.HoardingStrategy;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.ai.trade.TradeService;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.AmbientDialogue;
import com.TallaRen.utils.ItemStackKey;

import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * 囤货贸易任务：使用 HoardingStrategy 提供的 opportunity 直接执行一次交易。
 */
public class HoardingTradeTask implements AITask {

    private final HoardingStrategy.Opportunity opportunity;
    private boolean done;

    public HoardingTradeTask(HoardingStrategy.Opportunity opportunity) {
        this.opportunity = opportunity;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
        steve.setStatusKey("hoarding_trade");
    }

    @Override
    public void tick(SteveEntity steve) {
        // A missing level ends the task without setting a cooldown.
        if (steve.m_9236_() == null) {
            done = true;
            return;
        }

        BlockEntity blockEntity = steve.m_9236_().m_7702_(opportunity.merchantPos());
        // A vanished block, or one without a bound SteveEntity, triggers the cooldown just as a
        // failed trade does.
        if (!(blockEntity instanceof MerchantblockEntity merchantBlock)
                || !(merchantBlock.getBoundEntity() instanceof SteveEntity merchantEntity)) {
            cooldown(steve);
            done = true;
            return;
        }

        TradeRequest request = opportunity.request();
        TradeResult result = TradeService.execute(steve, merchantEntity, merchantBlock, request);
        if (result.success()) {
            String itemId = ItemStackKey.keyOf(request.stack());
            // Roles swap with the request type. On BUY the Steve logs paidTotal and the merchant
            // logs totalPrice. On a sale the Steve logs totalPrice, the merchant logs paidTotal,
            // and the dialogue quotes totalPrice.
            if (request.type() == TradeRequest.Type.BUY) {
                steve.addActivityLog("bought", itemId, result.executedQuantity(), result.paidTotal());
                merchantEntity.addActivityLog("sold", itemId, result.executedQuantity(), result.totalPrice());
                AmbientDialogue.aiTrade(steve, merchantEntity, request.type(), request.item(), result.executedQuantity(), result.paidTotal());
            } else {
                steve.addActivityLog("sold", itemId, result.executedQuantity(), result.totalPrice());
                merchantEntity.addActivityLog("bought", itemId, result.executedQuantity(), result.paidTotal());
                AmbientDialogue.aiTrade(steve, merchantEntity, request.type(), request.item(), result.executedQuantity(), result.totalPrice());
            }
            steve.addRelationship(merchantEntity.m_20148_(), merchantEntity.getSteveName(), 1);
            merchantEntity.addRelationship(steve.m_20148_(), steve.getSteveName(), 1);
        } else {
            TradeMoneyFallback.markFromFailure(steve, merchantEntity, merchantBlock, request, result);
            TradeFailureLogger.log(steve, request, result);
            // Refill-type failures skip the cooldown; every other failure sets it.
            if (!TradeMoneyFallback.needsRefill(result.reason())) {
                cooldown(steve);
            }
        }
        // Every path finishes after this one tick, so any retry needs a newly scheduled task.
        done = true;
    }

    private void cooldown(SteveEntity steve) {
        // AIConfig.HOARDING_FAILURE_COOLDOWN_TICKS is passed as the duration argument of the
        // memory entry.
        steve.getMemory().set(MemoryKey.HOARDING_TRADE_COOLDOWN, true, AIConfig.HOARDING_FAILURE_COOLDOWN_TICKS);
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
