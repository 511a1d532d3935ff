package com.TallaRen.network.merchantblock;

/**
 * Actions for adjusting Merchant-Block area preview.
 */
public enum MerchantAreaAction { PREVIEW, CONFIRM, CLEAR_PREVIEW }
