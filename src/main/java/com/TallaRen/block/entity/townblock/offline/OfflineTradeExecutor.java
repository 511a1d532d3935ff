/*
 * Carries out single trades between a villager and a merchant block during offline simulation,
 * moving goods and money directly and returning a TradeResult. Each method validates its input,
 * reads the unit price from the price snapshot, then trims the quantity by merchant capacity or
 * stock, buyer storage and what the payer can afford including town tax. The first failing check
 * returns a skipped result with a reason code. The payer covers the tax on top of the price, the
 * tax goes to the town through TradeTax, and the receiving side gets only the pre-tax total.
 */
package com.TallaRen.block.entity.townblock.offline;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.trade.TradeResult;
import com.TallaRen.entity.ai.trade.TradeTax;
import com.TallaRen.entity.custom.SteveEntity;

public final class OfflineTradeExecutor {
    private OfflineTradeExecutor() {
    }

    public static TradeResult sellToMerchant(
            SteveEntity seller,
            MerchantblockEntity merchant,
            String itemId,
            int requested,
            MerchantPriceSnapshot priceSnapshot
    ) {
        if (seller == null || merchant == null || itemId == null || itemId.isBlank() || requested <= 0) {
            // A negative request is reported as 0 requested.
            return TradeResult.skipped(Math.max(0, requested), 0, "invalid_request");
        }
        int unitPrice = priceSnapshot.buyPrice(merchant, itemId);
        if (unitPrice <= 0) {
            return TradeResult.skipped(requested, 0, "missing_buy_price");
        }

        // Some merchant checks also record the shortfall on the merchant, so its demand tracking
        // sees failed offline attempts.
        int buyCapacity = merchant.getRemainingBuyCapacity(itemId);
        if (buyCapacity <= 0) {
            return TradeResult.skipped(requested, unitPrice, "merchant_stock_full");
        }

        // Asks how many units, up to the smaller of request and capacity, the merchant's money
        // covers at the town tax rate.
        int merchantBudget = TradeTax.maxAffordableQuantity(
                merchant.getMoney(),
                unitPrice,
                Math.min(requested, buyCapacity),
                merchant.getTownTaxRate()
        );
        if (merchantBudget <= 0) {
            merchant.recordOfflineUnaffordablePurchaseDemand(itemId, Math.min(requested, buyCapacity));
            return TradeResult.skipped(requested, unitPrice, "merchant_no_money");
        }

        // A repeat of the earlier caps, so the quantity never exceeds the request, the capacity or
        // the budget.
        int quantity = Math.min(requested, Math.min(buyCapacity, merchantBudget));

        if (quantity <= 0) {
            return TradeResult.skipped(requested, unitPrice, "insufficient_stock_or_budget");
        }

        // For example, 4 units at 5 give a totalPrice of 20. The merchant pays 20 plus taxAmount,
        // and the seller receives 20.
        int totalPrice = quantity * unitPrice;
        int taxAmount = TradeTax.taxAmount(totalPrice, merchant.getTownTaxRate());
        int paidTotal = totalPrice + taxAmount;
        merchant.addToInventory(itemId, quantity);
        merchant.removeMoney(paidTotal);
        seller.addMoney(totalPrice);
        TradeTax.depositToTown(merchant, taxAmount);
        merchant.recordOfflineTrade(itemId, false, quantity, totalPrice);
        return TradeResult.completed(requested, quantity, unitPrice, taxAmount);
    }

    public static TradeResult buyFromMerchant(
            SteveEntity buyer,
            MerchantblockEntity merchant,
            String itemId,
            int requested,
            int storageCapacity,
            MerchantPriceSnapshot priceSnapshot
    ) {
        if (buyer == null || merchant == null || itemId == null || itemId.isBlank() || requested <= 0 || storageCapacity <= 0) {
            return TradeResult.skipped(Math.max(0, requested), 0, "invalid_request");
        }
        int unitPrice = priceSnapshot.sellPrice(merchant, itemId);
        if (unitPrice <= 0) {
            return TradeResult.skipped(requested, 0, "missing_sell_price");
        }

        // An item missing from the inventory map counts as zero stock.
        int merchantStock = merchant.getInventory().getOrDefault(itemId, 0);
        if (merchantStock <= 0) {
            merchant.recordOfflineUnmetBuyDemand(itemId, requested);
            return TradeResult.skipped(requested, unitPrice, "merchant_no_stock");
        }

        // Requested 10, storage 6 and stock 4 give a cappedRequest of 4, which then goes to the
        // affordability check.
        int cappedRequest = Math.min(requested, Math.min(storageCapacity, merchantStock));
        int buyerFunds = TradeTax.maxAffordableQuantity(buyer.getMoney(), unitPrice, cappedRequest, merchant.getTownTaxRate());
        if (buyerFunds <= 0) {
            merchant.recordOfflineUnaffordableDemand(itemId, requested);
            return TradeResult.skipped(requested, unitPrice, "buyer_no_money");
        }

        int quantity = Math.min(cappedRequest, buyerFunds);

        if (quantity <= 0) {
            return TradeResult.skipped(requested, unitPrice, "insufficient_funds_or_stock");
        }

        int totalPrice = quantity * unitPrice;
        int taxAmount = TradeTax.taxAmount(totalPrice, merchant.getTownTaxRate());
        int paidTotal = totalPrice + taxAmount;
        // Checks the exact total before any state changes, so a skipped payment leaves inventory
        // and money untouched.
        if (buyer.getMoney() < paidTotal) {
            merchant.recordOfflineUnaffordableDemand(itemId, requested);
            return TradeResult.skipped(requested, unitPrice, "buyer_payment_failed");
        }
        merchant.removeFromInventory(itemId, quantity);
        buyer.removeMoney(paidTotal);
        merchant.addMoney(totalPrice);
        TradeTax.depositToTown(merchant, taxAmount);
        merchant.recordOfflineTrade(itemId, true, quantity, totalPrice);
        return TradeResult.completed(requested, quantity, unitPrice, taxAmount);
    }
}
