/*
 * Carries out one trade between a trader and a merchant at a merchant block, moving items, money
 * and tax. execute checks both relationship tiers, that the item has a key, and the reverse-trade
 * guard, then dispatches on request type. SELL means the trader sells at the block's buy price;
 * BUY means the trader buys at its sell price. Each branch limits the quantity by stock,
 * tax-inclusive affordability and capacity, moves the items, and shrinks the quantity if the
 * receiver overflows. Only then does it transfer money, send tax to the town, record statistics
 * and logs, and stamp the loop guard. Every failure returns a skipped result whose reason string
 * TradeMoneyFallback reads.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.food.FoodPolicy;
import com.TallaRen.entity.ai.social.RelationshipTier;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.ItemStackKey;

import net.minecraft.world.item.ItemStack;

public final class TradeService {
    private TradeService() {}

    public static TradeResult execute(SteveEntity trader, SteveEntity merchant, MerchantblockEntity merchantBlock, TradeRequest request) {
        // Trading needs the relationship to allow it in both directions. Each side looks up its
        // value for the other by UUID.
        RelationshipTier merchantToTrader = RelationshipTier.fromValue(merchant.getRelationshipValue(trader.m_20148_()));
        RelationshipTier traderToMerchant = RelationshipTier.fromValue(trader.getRelationshipValue(merchant.m_20148_()));

        if (!merchantToTrader.allowsTrade() || !traderToMerchant.allowsTrade()) {
            return TradeResult.skipped(request.quantity(), 0, "relationship_rejected");
        }

        String itemId = ItemStackKey.keyOf(request.stack());
        // Items without a key cannot be priced or tracked, so they are rejected before any lookup.
        if (itemId.isBlank()) return TradeResult.skipped(request.quantity(), 0, "unregistered_item");
        // With no level there is no game time. The value -1 skips the loop guard here and in
        // recordLoopGuard.
        long gameTime = merchantBlock.m_58904_() != null ? merchantBlock.m_58904_().m_46467_() : -1L;
        if (gameTime >= 0L
                && TradeLoopGuard.isBlocked(merchantBlock, trader.m_20148_(), merchant.m_20148_(), itemId, request.type(), gameTime)) {
            // A blocked result still carries the price that would have applied in that direction.
            int unitPrice = request.type() == TradeRequest.Type.SELL
                    ? merchantBlock.getBuyPrices().getOrDefault(itemId, 0)
                    : merchantBlock.getSellPrices().getOrDefault(itemId, 0);
            return TradeResult.skipped(request.quantity(), unitPrice, TradeLoopGuard.BLOCKED_REASON);
        }

        return switch (request.type()) {
            case SELL -> executeSell(trader, merchant, merchantBlock, request, itemId);
            case BUY -> executeBuy(trader, merchant, merchantBlock, request, itemId);
        };
    }

    private static TradeResult executeSell(SteveEntity trader, SteveEntity merchant, MerchantblockEntity merchantBlock, TradeRequest request, String itemId) {
        // When the trader sells, the unit price is what the merchant block pays, its buy price.
        int unitPrice = merchantBlock.getBuyPrices().getOrDefault(itemId, 0);
        if (unitPrice <= 0) return TradeResult.skipped(request.quantity(), 0, "missing_buy_price");

        // Only the part of the trader's stock that FoodPolicy lets them sell is counted.
        int sellerStock = FoodPolicy.sellablePersonalStockCount(trader, request.stack(), InventoryUtils.getCount(trader, request.stack()));
        if (sellerStock <= 0) return TradeResult.skipped(request.quantity(), unitPrice, "seller_no_stock");

        double taxRate = merchantBlock.getTownTaxRate();
        // The merchant pays the tax on purchases, so its budget in units already includes tax. It
        // is limited by the request and the seller's stock.
        int merchantBudget = TradeTax.maxAffordableQuantity(merchant.getMoney(), unitPrice, Math.min(request.quantity(), sellerStock), taxRate);
        if (merchantBudget <= 0) {
            // Demand the merchant could not pay for is still recorded before refusing.
            merchantBlock.recordUnaffordablePurchaseDemand(itemId, Math.min(request.quantity(), sellerStock));
            return TradeResult.skipped(request.quantity(), unitPrice, "merchant_no_money");
        }

        int buyCapacity = merchantBlock.getRemainingBuyCapacity(itemId);
        if (buyCapacity <= 0) return TradeResult.skipped(request.quantity(), unitPrice, "merchant_stock_full");

        // Example: a request of 10, stock 6, budget 8 and capacity 4 settle on 4.
        int quantity = Math.min(request.quantity(), Math.min(Math.min(sellerStock, merchantBudget), buyCapacity));
        if (quantity <= 0) return TradeResult.skipped(request.quantity(), unitPrice, "insufficient_stock_or_budget");

        int totalPrice = quantity * unitPrice;
        int taxAmount = TradeTax.taxAmount(totalPrice, taxRate);
        int paidTotal = totalPrice + taxAmount;
        // Items leave the seller before any money moves. If removal fails, nothing else has
        // changed.
        if (!InventoryUtils.removeExact(trader, request.stack(), quantity)) {
            return TradeResult.skipped(request.quantity(), unitPrice, "seller_remove_failed");
        }

        ItemStack soldStack = request.stack();
        // The stack given to the merchant is sized to the settled quantity before insertion.
        soldStack.m_41764_(quantity);
        ItemStack remaining = InventoryUtils.addItemSafe(merchant, soldStack);
        if (!remaining.m_41619_()) {
            // Leftover items go back to the seller; the merchant pays only for the part it
            // accepted.
            int accepted = quantity - remaining.m_41613_();
            InventoryUtils.addItemSafe(trader, remaining);
            if (accepted <= 0) return TradeResult.skipped(request.quantity(), unitPrice, "merchant_inventory_full");
            quantity = accepted;
            // Price and tax are recomputed for the smaller amount. Example: 5 offered with 2 left
            // over means 3 accepted, so the total is 3 times the unit price, taxed again.
            totalPrice = quantity * unitPrice;
            taxAmount = TradeTax.taxAmount(totalPrice, taxRate);
            paidTotal = totalPrice + taxAmount;
        }

        // The merchant pays the price plus tax, the seller receives only the price, and the tax
        // goes to the town.
        merchant.removeMoney(paidTotal);
        trader.addMoney(totalPrice);
        TradeTax.depositToTown(merchantBlock, taxAmount);
        // false marks a trade where the merchant bought the item.
        merchantBlock.recordTrade(itemId, false, quantity, totalPrice);
        logMerchantTrade(merchant, trader, false, itemId, quantity, paidTotal);
        // The time is stamped only after a completed trade, so an immediate reverse trade on this
        // item is then refused.
        recordLoopGuard(trader, merchant, merchantBlock, request, itemId);
        return TradeResult.completed(request.quantity(), quantity, unitPrice, taxAmount);
    }

    private static TradeResult executeBuy(SteveEntity trader, SteveEntity merchant, MerchantblockEntity merchantBlock, TradeRequest request, String itemId) {
        // When the trader buys, the unit price is the merchant block's sell price.
        int unitPrice = merchantBlock.getSellPrices().getOrDefault(itemId, 0);
        if (unitPrice <= 0) return TradeResult.skipped(request.quantity(), 0, "missing_sell_price");

        int merchantStock = FoodPolicy.sellableMerchantStockCount(merchant, request.stack(), InventoryUtils.getCount(merchant, request.stack()));
        if (merchantStock <= 0) {
            // Unmet demand is recorded with the full requested quantity.
            merchantBlock.recordUnmetBuyDemand(itemId, request.quantity());
            return TradeResult.skipped(request.quantity(), unitPrice, "merchant_no_stock");
        }

        double taxRate = merchantBlock.getTownTaxRate();
        // The buyer pays the tax, so the affordable count includes it.
        int buyerFunds = TradeTax.maxAffordableQuantity(trader.getMoney(), unitPrice, Math.min(request.quantity(), merchantStock), taxRate);
        if (buyerFunds <= 0) {
            merchantBlock.recordUnaffordableDemand(itemId, request.quantity());
            return TradeResult.skipped(request.quantity(), unitPrice, "buyer_no_money");
        }

        int quantity = Math.min(request.quantity(), Math.min(buyerFunds, merchantStock));
        if (quantity <= 0) return TradeResult.skipped(request.quantity(), unitPrice, "insufficient_funds_or_stock");

        int totalPrice = quantity * unitPrice;
        int taxAmount = TradeTax.taxAmount(totalPrice, taxRate);
        int paidTotal = totalPrice + taxAmount;
        // Checks the buyer's money against the exact total before any item is moved.
        if (trader.getMoney() < paidTotal) {
            merchantBlock.recordUnaffordableDemand(itemId, request.quantity());
            return TradeResult.skipped(request.quantity(), unitPrice, "buyer_payment_failed");
        }

        // Items leave the merchant before the buyer is charged.
        if (!InventoryUtils.removeExact(merchant, request.stack(), quantity)) {
            return TradeResult.skipped(request.quantity(), unitPrice, "merchant_remove_failed");
        }

        ItemStack boughtStack = request.stack();
        boughtStack.m_41764_(quantity);
        // Overflow returned by addItemSafe goes back to the merchant and the buyer pays only
        // for what it received.
        ItemStack overflow = InventoryUtils.addItemSafe(trader, boughtStack);
        if (!overflow.m_41619_()) {
            // As in executeSell, only the units the buyer received are charged, and price and tax
            // are recomputed for them.
            int accepted = quantity - overflow.m_41613_();
            InventoryUtils.addItemSafe(merchant, overflow);
            if (accepted <= 0) return TradeResult.skipped(request.quantity(), unitPrice, "buyer_inventory_full");
            quantity = accepted;
            totalPrice = quantity * unitPrice;
            taxAmount = TradeTax.taxAmount(totalPrice, taxRate);
            paidTotal = totalPrice + taxAmount;
        }
        // The buyer pays the price plus tax, and the merchant receives only the price.
        trader.removeMoney(paidTotal);
        merchant.addMoney(totalPrice);
        TradeTax.depositToTown(merchantBlock, taxAmount);
        // true marks a trade where the merchant sold the item.
        merchantBlock.recordTrade(itemId, true, quantity, totalPrice);
        logMerchantTrade(merchant, trader, true, itemId, quantity, paidTotal);
        recordLoopGuard(trader, merchant, merchantBlock, request, itemId);
        return TradeResult.completed(request.quantity(), quantity, unitPrice, taxAmount);
    }

    private static void logMerchantTrade(SteveEntity merchant, SteveEntity partner, boolean merchantSoldItem, String itemId, int quantity, int money) {
        // Adds three entries to the merchant's activity log: the trade, a chat line, and an
        // affinity of 1 toward the partner.
        if (merchant == null || partner == null || itemId == null || quantity <= 0) return;
        String partnerName = partner.getSteveName();
        merchant.addActivityLog(merchantSoldItem ? "merchant_trade_sold" : "merchant_trade_bought", partnerName, itemId, quantity, money);
        merchant.addActivityLog("merchant_trade_chat", partnerName, itemId, quantity);
        merchant.addActivityLog("merchant_trade_affinity", partnerName, 1);
    }

    private static void recordLoopGuard(SteveEntity trader, SteveEntity merchant, MerchantblockEntity merchantBlock, TradeRequest request, String itemId) {
        // Uses the same no-level rule as execute. Without game time, nothing is recorded.
        long gameTime = merchantBlock.m_58904_() != null ? merchantBlock.m_58904_().m_46467_() : -1L;
        if (gameTime < 0L) return;
        TradeLoopGuard.record(merchantBlock, trader.m_20148_(), merchant.m_20148_(), itemId, request.type(), gameTime);
    }
}
