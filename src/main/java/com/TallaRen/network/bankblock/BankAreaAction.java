/*
 * Selects which of the three bank-area operations a BankAreaPacket performs on the server.
 */
package com.TallaRen.network.bankblock;

public enum BankAreaAction {
    PREVIEW,
    CONFIRM,
    CLEAR_PREVIEW
}
