/*
 * Runs one workshop trip in one of two modes: buying ingredients for the workshop's recipes, or
 * selling recipe outputs held in inventory. start builds the whole request list at once from the
 * workshop block. tick then walks a per-request, per-candidate merchant loop: find candidate
 * merchant blocks, walk to one, trade, then retry the next candidate or advance. Success and
 * refill flags gathered along the way decide, in finish, which cooldown memory to set and which
 * daily trip counter to bump.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.block.entity.workshopblock.WorkshopRecipe;
import com.TallaRen.block.entity.workshopblock.WorkshopblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.core.AIDebug;
import com.TallaRen.entity.ai.core.MemoryKey;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.navigation.MerchantTradeNavigation;
import com.TallaRen.entity.ai.trade.BudgetPolicy;
import com.TallaRen.entity.ai.trade.PurchaseElasticity;
import com.TallaRen.entity.ai.trade.PurchaseType;
import com.TallaRen.entity.ai.trade.TradeMoneyFallback;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.ai.trade.TradeService;
import com.TallaRen.entity.ai.workshop.WorkshopRecipeHelper;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.AmbientDialogue;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

public class WorkshopTradeTask implements AITask {
    /**
     * Fixed at construction; it decides both how requests are built and which cooldown and trip
     * counter finish touches.
     */
    public enum Mode {
        BUY_MATERIALS,
        SELL_PRODUCTS
    }

    /**
     * The ingredient stock target is this many times each ingredient's per-recipe amount.
     */
    private static final int TARGET_CRAFT_BATCHES = AIConfig.WORKSHOP_TARGET_CRAFT_BATCHES;
    /**
     * Lifetime of the buy-materials cooldown memory that finish sets.
     */
    private static final int BUY_FAILURE_COOLDOWN_TICKS = AIConfig.WORKSHOP_BUY_FAILURE_COOLDOWN_TICKS;

    private final Mode mode;
    private boolean done;
    private List<TradeRequest> requests = List.of();
    private int requestIndex;
    /**
     * True once any trade in this trip succeeded; it suppresses the failure cooldowns and enables
     * the trip counter.
     */
    private boolean anySuccess;
    /**
     * Set when a failure reason needs a money refill; like a success, it suppresses the failure
     * cooldown in finish.
     */
    private boolean anyMoneyRefillRequest;
    private List<MerchantblockEntity> candidates = List.of();
    private int candidateIndex;
    private TradeRequest candidateRequest;

    public WorkshopTradeTask(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void start(SteveEntity steve) {
        done = false;
        // Requests stay fixed for the whole trip; an empty list makes the first tick call finish.
        requests = createRequests(steve);
        requestIndex = 0;
        anySuccess = false;
        anyMoneyRefillRequest = false;
        candidates = List.of();
        candidateIndex = 0;
        candidateRequest = null;
        steve.setStatusKey("workshop_trading");
    }

    @Override
    public void tick(SteveEntity steve) {
        if (done) {
            return;
        }

        // finish also sets done, so later ticks return at the first check.
        if (requestIndex >= requests.size()) {
            finish(steve);
            return;
        }

        TradeRequest request = requests.get(requestIndex);
        // Identity check: candidates are fetched once per request, and advanceRequest nulls
        // candidateRequest to force the next lookup.
        if (candidateRequest != request) {
            candidateRequest = request;
            candidates = MerchantFinder.findCandidateMerchantBlocks(steve, request);
            candidateIndex = 0;
        }
        // No merchant is left, or none was found, for this request: apply the no-merchant cooldown
        // and move on.
        if (candidateIndex >= candidates.size()) {
            AIDebug.log(steve, "workshop trade skipped reason=" + AIDebug.reasonName("no_merchant"));
            TradeFailureLogger.logNoMerchant(steve, request);
            TradeCooldowns.applyNoMerchantSellCooldown(steve, request);
            advanceRequest();
            return;
        }

        MerchantblockEntity merchantBlock = candidates.get(candidateIndex);
        SteveEntity merchantEntity = resolveMerchantEntity(steve, merchantBlock);
        // A block without a resolvable merchant is skipped, one candidate per tick.
        if (merchantEntity == null) {
            AIDebug.log(steve, "workshop trade skipped reason=" + AIDebug.reasonName("no_merchant"));
            candidateIndex++;
            return;
        }

        // Steve keeps walking toward the current candidate; trading starts on the first tick that
        // finds him close enough.
        if (!MerchantTradeNavigation.isCloseEnough(steve, merchantBlock)) {
            MerchantTradeNavigation.moveTo(steve, merchantBlock);
            return;
        }

        TradeResult result = TradeService.execute(steve, merchantEntity, merchantBlock, request);
        // Recorded before logging so finish sees the success even if later requests fail.
        if (result.success()) {
            anySuccess = true;
        }
        // True when no other merchant will be tried for this request, success included. With 2
        // candidates, a retryable failure at index 0 gives 1 < 2, so false; at index 1 it gives 2
        // >= 2, so true.
        boolean finalFailure = result.success()
                || !TradeCooldowns.shouldTryAnotherMerchant(result)
                || candidateIndex + 1 >= candidates.size();
        logResult(steve, merchantEntity, merchantBlock, request, result, finalFailure);

        // This is exactly !finalFailure: try the next candidate on the next tick instead of
        // advancing.
        if (!result.success()
                && TradeCooldowns.shouldTryAnotherMerchant(result)
                && candidateIndex + 1 < candidates.size()) {
            candidateIndex++;
            return;
        }

        advanceRequest();
    }

    private void advanceRequest() {
        requestIndex++;
        candidates = List.of();
        candidateIndex = 0;
        candidateRequest = null;
    }

    private void finish(SteveEntity steve) {
        // Buying sets the cooldown when nothing was requested (empty list), or when every trade
        // failed without a refill reason.
        if (mode == Mode.BUY_MATERIALS && (requests.isEmpty() || (!anySuccess && !anyMoneyRefillRequest))) {
            steve.getMemory().set(MemoryKey.WORKSHOP_BUY_MATERIALS_COOLDOWN, true, BUY_FAILURE_COOLDOWN_TICKS);
            AIDebug.log(steve, "workshop buy materials failed, cooldown=" + BUY_FAILURE_COOLDOWN_TICKS + " ticks");
        }
        // Selling with an empty list sets no cooldown. Only a non-empty trip with no success and
        // no refill reason does; for example, 2 sell requests that both fail for a non-refill
        // reason.
        if (mode == Mode.SELL_PRODUCTS && !requests.isEmpty() && !anySuccess && !anyMoneyRefillRequest) {
            steve.getMemory().set(MemoryKey.SELL_TO_MERCHANT_COOLDOWN, true, AIConfig.SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS);
            AIDebug.log(steve, "workshop sell products failed, cooldown=" + AIConfig.SELL_TO_MERCHANT_FAILURE_COOLDOWN_TICKS + " ticks");
        }
        // A trip counts toward the daily total once a single trade succeeded, however many others
        // failed.
        if (anySuccess) {
            if (mode == Mode.BUY_MATERIALS) {
                steve.incrementWorkshopBuyTripsToday();
            } else {
                steve.incrementWorkshopSellTripsToday();
            }
        }
        done = true;
    }

    private List<TradeRequest> createRequests(SteveEntity steve) {
        WorkshopblockEntity workshop = WorkshopRecipeHelper.getWorkshopBlock(steve);
        // Without a workshop block no requests are made, which in buy mode leads finish to set the
        // cooldown.
        if (workshop == null) {
            return List.of();
        }

        return mode == Mode.SELL_PRODUCTS
                ? createSellRequests(steve, workshop)
                : createBuyRequests(steve, workshop);
    }

    private List<TradeRequest> createBuyRequests(SteveEntity steve, WorkshopblockEntity workshop) {
        List<TradeRequest> result = new ArrayList<>();
        // Recipes are scanned in the workshop's sorted order; each ingredient key becomes a stack
        // that is compared with what steve carries.
        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            for (Map.Entry<String, Integer> entry : recipe.getIngredients().entrySet()) {
                ItemStack stack = ItemStackKey.stackFromKey(entry.getKey());
                if (stack.m_41619_()) {
                    continue;
                }

                // Example: an ingredient amount of 3 with 4 batches gives a target of 12; holding
                // 5 leaves a shortfall of 7, which is then cut to a routine, affordable amount.
                int target = entry.getValue() * TARGET_CRAFT_BATCHES;
                int shortfall = Math.max(0, target - InventoryUtils.getCount(steve, stack));
                if (shortfall > 0) {
                    // No merchant is known yet, so routineBuyQuantity looks up the best one for
                    // this item itself.
                    int quantity = routineBuyQuantity(steve, null, stack, shortfall);
                    // A quantity of 0, from the budget or the elasticity cut, drops the ingredient
                    // from the list.
                    if (quantity > 0) {
                        result.add(TradeRequest.buy(stack, quantity));
                    }
                }
            }
            // Only the first recipe that still lacks ingredients is stocked up per trip
            if (!result.isEmpty()) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns idealQuantity unchanged when the item has no key or no merchant can be found;
     * otherwise it applies price elasticity, then caps the result by the routine budget.
     */
    private int routineBuyQuantity(SteveEntity steve, MerchantblockEntity merchantBlock, ItemStack stack, int idealQuantity) {
        String itemId = ItemStackKey.keyOf(stack);
        if (itemId.isBlank()) {
            return idealQuantity;
        }
        if (merchantBlock == null) {
            // The quantity is at least 1, so the lookup request is never for zero items.
            merchantBlock = MerchantFinder.findBestMerchantBlock(steve, TradeRequest.buy(stack, Math.max(1, idealQuantity)));
        }
        if (merchantBlock == null) {
            return idealQuantity;
        }

        // The unit price is the merchant's selling price for this key, or 0 when it is not listed.
        int unitPrice = merchantBlock.getSellPrices().getOrDefault(itemId, 0);
        int quantity = PurchaseElasticity.adjustBuyQuantity(idealQuantity, merchantBlock, itemId, PurchaseType.ROUTINE);
        int affordable = BudgetPolicy.affordableQuantity(steve, PurchaseType.ROUTINE, unitPrice, quantity);
        // Steve cannot afford even one unit of a priced item, so the full cost is recorded as
        // needed money. For example, quantity 7 at price 2 with affordable 0 marks 14 and returns
        // 0.
        if (affordable <= 0 && unitPrice > 0 && quantity > 0) {
            TradeMoneyFallback.mark(steve, unitPrice * quantity);
        }
        // The result never exceeds the elasticity-adjusted quantity.
        return Math.min(quantity, affordable);
    }

    private List<TradeRequest> createSellRequests(SteveEntity steve, WorkshopblockEntity workshop) {
        List<TradeRequest> result = new ArrayList<>();
        // Every recipe is checked, unlike the buy list, which stops at the first recipe with a
        // shortfall.
        for (WorkshopRecipe recipe : workshop.getRecipesSorted()) {
            ItemStack stack = ItemStackKey.stackFromKey(recipe.getOutput());
            if (stack.m_41619_()) {
                continue;
            }

            Item item = stack.m_41720_();
            int count = InventoryUtils.getCount(steve, stack);
            // FoodPolicy may hold back part of the stock; only the count it returns is offered.
            int sellable = FoodPolicy.sellableWorkshopProductCount(steve, item, count);
            if (sellable > 0) {
                result.add(TradeRequest.sell(stack, sellable));
            }
        }
        return result;
    }

    /**
     * Uses the block's bound merchant, or else the first other merchant-profession entity within
     * 4.0 of the block, or of steve's bounding box when the block is null; returns null if there
     * is none.
     */
    private SteveEntity resolveMerchantEntity(SteveEntity steve, MerchantblockEntity merchantBlock) {
        if (merchantBlock != null && merchantBlock.getBoundEntity() instanceof SteveEntity merchant) {
            return merchant;
        }
        List<SteveEntity> nearby = steve.m_9236_()
                .m_6443_(
                        SteveEntity.class,
                        (merchantBlock != null ? new AABB(merchantBlock.m_58899_()) : steve.m_20191_()).m_82400_(4.0),
                        entity -> entity != steve && "商人".equals(entity.getProfession())
                );
        return nearby.isEmpty() ? null : nearby.get(0);
    }

    /**
     * On success the buyer side logs paidTotal and the seller side totalPrice, and both gain 1
     * relationship point.
     */
    private void logResult(SteveEntity steve, SteveEntity merchantEntity, MerchantblockEntity merchantBlock, TradeRequest request, TradeResult result, boolean finalFailure) {
        String action = request.type() == TradeRequest.Type.SELL ? "sell" : "buy";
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
                    "workshop trade success type=" + AIDebug.tradeActionName(action)
                            + " item=" + AIDebug.itemName(request.item())
                            + " quantity=" + result.executedQuantity()
                            + " unitPrice=" + result.unitPrice()
                            + " totalPrice=" + result.totalPrice()
                            + " paidTotal=" + result.paidTotal()
            );
            return;
        }

        AIDebug.log(
                steve,
                "workshop trade skipped type=" + AIDebug.tradeActionName(action)
                        + " item=" + AIDebug.itemName(request.item())
                        + " requested=" + result.requestedQuantity()
                        + " reason=" + AIDebug.reasonName(result.reason())
        );
        // Every failure goes to the money fallback; refill reasons also flag the trip so finish
        // skips its cooldown.
        TradeMoneyFallback.markFromFailure(steve, merchantEntity, merchantBlock, request, result);
        if (TradeMoneyFallback.needsRefill(result.reason())) {
            anyMoneyRefillRequest = true;
        }
        TradeFailureLogger.log(steve, request, result);
        // The per-request cooldown waits until no other merchant will be tried, and it is skipped
        // for refill reasons.
        if (finalFailure && !TradeMoneyFallback.needsRefill(result.reason())) {
            TradeCooldowns.applySellFailureCooldown(steve, request, result);
        }
    }

    @Override
    public boolean isDone() {
        return done;
    }
}
