/*
 * Performs one leg of an arbitrage opportunity, either buying at one merchant block or selling at
 * another, and finishes after a single tick whatever the outcome. The merchant is the SteveEntity
 * bound to the MerchantblockEntity at that leg's position, and the trade itself runs through
 * TradeService. A successful BUY stores the item key and quantity in the entity's memory for 1,200
 * ticks. The SELL leg reads them back, so it proceeds only after a matching BUY within that
 * window. A failure clears those entries and sets the failure cooldown, while a completed SELL
 * sets the success cooldown.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.trade.ArbitrageStrategy;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.ai.trade.TradeService;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.AmbientDialogue;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ArbitrageTradeTask implements AITask {
    public enum Phase { BUY, SELL }

    private final ArbitrageStrategy.Opportunity opportunity;
    private final Phase phase;
    private boolean done;

    public ArbitrageTradeTask(ArbitrageStrategy.Opportunity opportunity, Phase phase) {
        this.opportunity = opportunity;
        this.phase = phase;
    }

    @Override
    public void start(SteveEntity steve) {
        // Resetting done lets the same instance be started again.
        done = false;
        steve.setStatusKey("arbitrage_trade");
    }

    @Override
    public void tick(SteveEntity steve) {
        // With no value from m_9236_(), the task just ends and logs no failure and sets no
        // cooldown.
        if (steve.m_9236_() == null) {
            done = true;
            return;
        }
        BlockPos pos = phase == Phase.BUY ? opportunity.buyMerchantPos() : opportunity.sellMerchantPos();
        BlockEntity blockEntity = steve.m_9236_().m_7702_(pos);
        // Both the block entity and its bound entity must have the expected types; otherwise the
        // leg fails as "no_merchant".
        if (!(blockEntity instanceof MerchantblockEntity merchantBlock)
                || !(merchantBlock.getBoundEntity() instanceof SteveEntity merchant)) {
            fail(steve, "no_merchant");
            done = true;
            return;
        }

        TradeRequest request = requestForPhase(steve);
        // In the SELL phase a null request means memory does not match this opportunity or nothing
        // is carried.
        if (request == null) {
            fail(steve, "no_stock");
            done = true;
            return;
        }

        TradeResult result = TradeService.execute(steve, merchant, merchantBlock, request);
        if (result.success()) {
            logTrade(steve, merchant, request, result);
            if (phase == Phase.BUY) {
                // Both entries expire after 1,200 ticks, so a SELL leg run after that finds no
                // purchase and fails as "no_stock".
                steve.getMemory().set(MemoryKey.ARBITRAGE_PURCHASED_ITEM_KEY, ItemStackKey.keyOf(opportunity.stack()), 1_200L);
                steve.getMemory().set(MemoryKey.ARBITRAGE_PURCHASED_QUANTITY, result.executedQuantity(), 1_200L);
            }
            if (phase == Phase.SELL) {
                // The log pairs the planned buy price and expected profit with the actual sell
                // unit price, so the profit it records is an estimate.
                steve.addActivityLog("arbitrage_completed", ItemStackKey.keyOf(opportunity.stack()), result.executedQuantity(), opportunity.buyPrice(), result.unitPrice(), opportunity.expectedProfit());
                steve.getMemory().set(MemoryKey.ARBITRAGE_TRADE_COOLDOWN, true, AIConfig.ARBITRAGE_SUCCESS_COOLDOWN_TICKS);
                steve.getMemory().remove(MemoryKey.ARBITRAGE_PURCHASED_ITEM_KEY);
                steve.getMemory().remove(MemoryKey.ARBITRAGE_PURCHASED_QUANTITY);
            }
        } else {
            // The failed result goes to TradeMoneyFallback and TradeFailureLogger before fail sets
            // the cooldown; a failed SELL also forgets the purchase, so a later SELL for it gets
            // no request.
            TradeMoneyFallback.markFromFailure(steve, merchant, merchantBlock, request, result);
            TradeFailureLogger.log(steve, request, result);
            fail(steve, result.reason());
        }
        done = true;
    }

    private TradeRequest requestForPhase(SteveEntity steve) {
        if (phase == Phase.BUY) return opportunity.buyRequest();
        String purchasedKey = steve.getMemory().get(MemoryKey.ARBITRAGE_PURCHASED_ITEM_KEY, String.class).orElse("");
        int purchased = steve.getMemory().get(MemoryKey.ARBITRAGE_PURCHASED_QUANTITY, Integer.class).orElse(0);
        String opportunityKey = ItemStackKey.keyOf(opportunity.stack());
        // The remembered key must equal this opportunity's stack key, so stock bought for another
        // item is never sold here.
        if (!opportunityKey.equals(purchasedKey) || purchased <= 0) return null;
        int carried = InventoryUtils.getCount(steve, opportunity.stack());
        if (carried <= 0) return null;
        // Sells the smaller of the held and bought amounts: with 16 bought and 10 held it sells
        // 10; with 40 held it sells 16 and keeps the other 24.
        return opportunity.sellRequest(Math.min(carried, purchased));
    }

    /**
     * For a BUY the entity logs paidTotal and the merchant logs totalPrice; for a SELL the two are
     * swapped. Each side then gains one relationship point toward the other.
     */
    private void logTrade(SteveEntity steve, SteveEntity merchant, TradeRequest request, TradeResult result) {
        String itemId = ItemStackKey.keyOf(request.stack());
        if (request.type() == TradeRequest.Type.BUY) {
            steve.addActivityLog("bought", itemId, result.executedQuantity(), result.paidTotal());
            merchant.addActivityLog("sold", itemId, result.executedQuantity(), result.totalPrice());
            AmbientDialogue.aiTrade(steve, merchant, request.type(), request.item(), result.executedQuantity(), result.paidTotal());
        } else {
            steve.addActivityLog("sold", itemId, result.executedQuantity(), result.totalPrice());
            merchant.addActivityLog("bought", itemId, result.executedQuantity(), result.paidTotal());
            AmbientDialogue.aiTrade(steve, merchant, request.type(), request.item(), result.executedQuantity(), result.totalPrice());
        }
        steve.addRelationship(merchant.m_20148_(), merchant.getSteveName(), 1);
        merchant.addRelationship(steve.m_20148_(), steve.getSteveName(), 1);
    }

    private void fail(SteveEntity steve, String reason) {
        // A null or blank reason is logged as "unknown".
        steve.addActivityLog("arbitrage_failed", reason == null || reason.isBlank() ? "unknown" : reason);
        steve.getMemory().set(MemoryKey.ARBITRAGE_TRADE_COOLDOWN, true, AIConfig.ARBITRAGE_FAILURE_COOLDOWN_TICKS);
        steve.getMemory().remove(MemoryKey.ARBITRAGE_PURCHASED_ITEM_KEY);
        steve.getMemory().remove(MemoryKey.ARBITRAGE_PURCHASED_QUANTITY);
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
