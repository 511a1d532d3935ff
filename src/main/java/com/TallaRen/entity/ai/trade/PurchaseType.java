/*
 * Purchase categories. In PurchaseElasticity, only ESSENTIAL keeps a floor of one unit.
 */
package com.TallaRen.entity.ai.trade;

public enum PurchaseType {
    ESSENTIAL,
    ROUTINE,
    SPECULATIVE
}
