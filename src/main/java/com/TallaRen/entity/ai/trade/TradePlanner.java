/*
 * Strategy that lists the trade requests a trader will make at a merchant block. none() always
 * returns an empty list.
 */
package com.TallaRen.entity.ai.trade;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

public interface TradePlanner {
    List<TradeRequest> plan(SteveEntity trader, SteveEntity merchant, MerchantblockEntity merchantBlock);

    static TradePlanner none() {
        return (trader, merchant, merchantBlock) -> List.of();
    }
}
